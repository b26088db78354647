/*
 * Actions an app row can trigger, from launching to freezing.
 */
package app.contacts;

/**
 * What a tap or an option of an app row asks for.
 */
public enum ProductAction {
    START, INSTALL, UNINSTALL, FREEZE, UNFREEZE
}
