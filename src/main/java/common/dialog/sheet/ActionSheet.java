package common.dialog.sheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-width list of actions at the bottom of the screen with a cancel entry last. An item's
 * listener gets the clicked view and must dismiss the sheet itself; cancel dismisses it.
 */
public class ActionSheet extends Dialog {

    private ActionSheet(Context context, List<String> texts, List<View.OnClickListener> listeners, String cancelText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < texts.size(); i++) {
            layout.addView(createItem(context, texts.get(i), listeners.get(i)));
        }
        layout.addView(createItem(context, cancelText, v -> dismiss()));
        setContentView(layout);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView createItem(Context context, String text, View.OnClickListener listener) {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(Color.BLACK);
        item.setGravity(Gravity.CENTER);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(listener);
        return item;
    }

    public static class Builder {
        private final Context context;
        private final List<String> texts = new ArrayList<>();
        private final List<View.OnClickListener> listeners = new ArrayList<>();
        private String cancelText;

        public Builder(Context context) {
            this.context = context;
            cancelText = context.getString(android.R.string.cancel);
        }

        public Builder addItem(String text, View.OnClickListener listener) {
            texts.add(text);
            listeners.add(listener);
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public ActionSheet build() {
            return new ActionSheet(context, texts, listeners, cancelText);
        }
    }
}
