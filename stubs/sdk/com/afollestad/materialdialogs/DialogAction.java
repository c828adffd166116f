// Stand-in for material-dialogs 0.9 (served only for the old support library).
package com.afollestad.materialdialogs;

public enum DialogAction { POSITIVE, NEGATIVE }
