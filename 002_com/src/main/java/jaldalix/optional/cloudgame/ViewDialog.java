/*
 * Wraps one view as the dialog's whole content and keeps a typed reference to it;
 * setCancelable(false) stops back presses and outside taps from closing it.
 */
package jaldalix.optional.cloudgame;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog showing one view, kept as contentView.
 */
public class ViewDialog<T extends View> extends Dialog {
    public final T contentView;

    public ViewDialog(Context context, T contentView) {
        super(context);
        this.contentView = contentView;
        setContentView(contentView);
        setCancelable(false);
    }
}
