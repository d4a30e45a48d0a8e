package Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An AlertDialog builder whose title shows in a colour of its own, over a divider line that can
 * be coloured too.
 */
public class QustomDialogBuilder extends AlertDialog.Builder {
    TextView title;
    View divider;

    public QustomDialogBuilder(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int padding = (int) (16 * density);
        title.setPadding(padding, padding, padding, padding);
        divider = new View(context);
        header.addView(title);
        header.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (2 * density)));
        setCustomTitle(header);
    }

    @Override
    public QustomDialogBuilder setTitle(CharSequence text) {
        title.setText(text);
        return this;
    }

    /**
     * colorString as "#rrggbb".
     */
    public QustomDialogBuilder setTitleColor(String colorString) {
        title.setTextColor(Color.parseColor(colorString));
        return this;
    }

    public QustomDialogBuilder setDividerColor(String colorString) {
        divider.setBackgroundColor(Color.parseColor(colorString));
        return this;
    }

    /**
     * Puts the view, e.g. a list, in the dialog's body.
     */
    public QustomDialogBuilder setCustomView(View view) {
        setView(view);
        return this;
    }
}
