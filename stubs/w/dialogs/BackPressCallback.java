// Stand-in for the outside library w (the maker's widget library): told when the back key is pressed on one of its dialogs.
package w.dialogs;

public interface BackPressCallback {
    /** True when the press was handled and the dialog should stay. */
    boolean onBackPressed();
}
