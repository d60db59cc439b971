package jaldalix.optional.cloudgame;

import android.view.View;

/**
 * What the verification, tips and cancel dialogs show and what their buttons do.
 */
public final class DialogParams {
    private DialogParams() {
    }

    /** A message with a title and one button (and an optional back button). */
    public abstract static class TipsParams {
        public String titleRes;
        public String contentRes;

        public abstract void onTipsBtnClick();

        public void onTipsBackClick() {
        }
    }

    /** The name and id number form; isChecked tells whether the agreements were accepted. */
    public abstract static class VerifyParams {
        public boolean isChecked;

        public abstract void onBtnClick(VerifyParams params);

        public abstract void onCloseBtnClick();

        public void onLinkClicked(View widget, String url) {
        }
    }

    /** Leave the verification (left) or go on with it (right). */
    public abstract static class CancelParams {
        public abstract void onLeftBtnClick();

        public abstract void onRightBtnClick();
    }

    /** The guardian's consent: disagree (left) or agree (right), with the children's agreement. */
    public abstract static class ConfirmParams {
        public boolean isChecked;

        public abstract void onLeftBtnClick(ConfirmParams params);

        public abstract void onRightBtnClick(ConfirmParams params);

        public void onLinkClicked(View widget, String url) {
        }
    }
}
