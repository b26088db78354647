package app.ui.onboarding;

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

public class OnBoardingPresenter extends SimpleSlide.Builder {

    public SwipeCondition callback;

    @Override
    public SimpleSlide build() {
        return new OnBoardingGate(this);
    }

    @FunctionalInterface
    public interface SwipeCondition {
        boolean check();
    }

    public static class OnBoardingGate extends SimpleSlide {

        public final SwipeCondition condition;

        public OnBoardingGate(OnBoardingPresenter builder) {
            super(builder);
            // callback must be set before build() makes the gate. Otherwise canGoForward() throws a
            // NullPointerException whenever the other two tests pass.
            this.condition = builder.callback;
        }

        @Override
        public boolean canGoForward() {
            updatePermissions();
            // Permissions are updated first; the condition is checked only when the other two tests pass.
            return canGoForward && permissions == null && this.condition.check();
        }
    }

}
