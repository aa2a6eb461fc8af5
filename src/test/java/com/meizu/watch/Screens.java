/*
 * Renders a view tree to a PNG under target/screens and collects the texts of its visible
 * TextViews, so tests can record a screen and assert on what it shows. The Activity overload of
 * png hands the window's decor view to the View overload. If the view has no width yet, that
 * overload measures and lays it out at 480x800 before drawing. texts walks the tree depth-first
 * and skips any hidden subtree.
 */
package com.meizu.watch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** What a screen shows: its PNG (native graphics) and its visible texts. */
public final class Screens {

    private Screens() {
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File png(Activity activity, String name) throws IOException {
        // The decor view is the root of the whole window, so the picture includes everything the
        // window draws, not just the content view.
        return png(activity.getWindow().getDecorView(), name);
    }

    /** Draws the window of the view into target/screens/NAME.png. */
    public static File png(View root, String name) throws IOException {
        // A view that was never laid out reports 0, so it falls back to 480 wide and 800 high; a
        // 360x640 view keeps its own size.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        // Measuring and laying out is keyed on width alone, and is needed because a view with no
        // layout draws nothing.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the directory already exists; its result is not checked, so
        // repeated runs go on.
        dir.mkdirs();
        // The path is relative to the working directory, and a repeated name overwrites the
        // earlier PNG.
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect; try-with-resources
            // closes the stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The texts of the visible TextViews under the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so returning here drops
        // the whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed; blank or whitespace-only texts are skipped, and duplicates are
            // kept.
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order after their parent, which gives the layout order
            // the texts come back in.
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
