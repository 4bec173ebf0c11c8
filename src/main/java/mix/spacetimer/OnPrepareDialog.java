/*
 * Declares a single callback that receives an integer dialog identifier.
 */
package mix.spacetimer;

public interface OnPrepareDialog {
    public void onPrepareDialog(int nDialogID);
}
