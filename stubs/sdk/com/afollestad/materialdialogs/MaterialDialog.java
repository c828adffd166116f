// Stand-in for material-dialogs 0.9 (served only for the old support library): a plain
// android.app.AlertDialog whose two buttons, in the given colours, call the given callbacks.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Extends AlertDialog in this stub, whereas the library's MaterialDialog is a plain Dialog
 * subclass with its own layout.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private final Builder builder;

    MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setTitle(builder.title);
        setMessage(builder.content);
        setButton(BUTTON_POSITIVE, builder.positiveText, (d, w) -> callback(builder.onPositive, DialogAction.POSITIVE));
        setButton(BUTTON_NEGATIVE, builder.negativeText, (d, w) -> callback(builder.onNegative, DialogAction.NEGATIVE));
    }

    private void callback(SingleButtonCallback callback, DialogAction which) {
        if (callback != null) {
            callback.onClick(this, which);
        }
    }

    @Override
    public void show() {
        super.show();
        getButton(BUTTON_POSITIVE).setTextColor(builder.positiveColor);
        getButton(BUTTON_NEGATIVE).setTextColor(builder.negativeColor);
    }

    public static class Builder {
        final Context context;
        CharSequence title, content, positiveText, negativeText;
        /**
         * A colour left unset stays 0, which gives fully transparent button text in this stub,
         * while the library falls back to a theme colour.
         */
        int positiveColor, negativeColor;
        SingleButtonCallback onPositive, onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
