package app.ui.onboarding;

import b.i.a.l.c_2;

public class OnBoardingPresenter extends c_2.b_2 {

    public SwipeCondition callback;

    @Override
    public c_2 a() {
        return new OnBoardingGate(this);
    }

    @FunctionalInterface
    public interface SwipeCondition {
        boolean check();
    }

    public static class OnBoardingGate extends c_2 {

        public final SwipeCondition condition;

        public OnBoardingGate(OnBoardingPresenter builder) {
            super(builder);
            // callback must be set before a() builds the gate. Otherwise b() throws a
            // NullPointerException whenever k is true and m is null.
            this.condition = builder.callback;
        }

        @Override
        public boolean b() {
            j();
            // j() always runs first. The condition is checked only when the other two tests pass.
            return k && m == null && this.condition.check();
        }
    }

}
