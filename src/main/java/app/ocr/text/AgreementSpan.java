package app.ocr.text;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.tencent.app.ocr.ui.WebViewActivity;

/**
 * A link in the given colour, without underline, that opens the page in WebViewActivity.
 */
public class AgreementSpan extends ClickableSpan {
    private final String title;
    private final String url;
    private final int color;

    public AgreementSpan(String title, String url, int color) {
        this.title = title;
        this.url = url;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(widget.getContext(), WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        widget.getContext().startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
