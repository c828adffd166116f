/*
 * Shows the promoted apps held in RequestApii's static lists Appname, Appicon and Applink. The
 * lists are read at the same position, so they must line up and be at least as long as Appname,
 * whose size sets the item count. Binding sets the name at once, then downloads the icon on a
 * shared pool and posts the bitmap back to the main thread. The bitmap is applied only if the view
 * still wants that URL.
 */
package brilemex.voicechatwith.frdfun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The promoted-apps grid over RequestApii's parallel lists: each cell shows the app's icon and
 * name, and a tap opens the app's store page.
 */
public class AdsLoadAdapter extends RecyclerView.Adapter<AdsLoadAdapter.ViewHolder> {
    /**
     * Static, so every adapter instance shares the same two threads and at most two icons download
     * at a time.
     */
    private static final ExecutorService iconLoader = Executors.newFixedThreadPool(2);
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdsLoadAdapter(Context context) {
        this.context = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View item) {
            super(item);
            icon = item.findViewById(R.id.app_icon);
            name = item.findViewById(R.id.app_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.ads_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String name = RequestApii.Appname.get(position);
        String iconUrl = RequestApii.Appicon.get(position);
        String packageName = RequestApii.Applink.get(position);
        holder.name.setText(name);
        // Clearing first keeps a recycled view from showing the previous app's icon while the new
        // one loads.
        holder.icon.setImageDrawable(null);
        // The holder may be bound to another app by the time the icon arrives.
        holder.icon.setTag(iconUrl);
        iconLoader.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(iconUrl).openStream()) {
                // decodeStream returns null for data it cannot decode, and that null, like an I/O
                // failure, leaves the view empty.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e("AdsLoadAdapter", "Icon " + iconUrl + " not loaded", e);
            }
            Bitmap icon = bitmap;
            mainHandler.post(() -> {
                // A recycled holder carries the new URL in its tag, so a late bitmap for the old
                // URL is dropped.
                if (icon != null && iconUrl.equals(holder.icon.getTag())) {
                    holder.icon.setImageBitmap(icon);
                }
            });
        });
        holder.itemView.setOnClickListener(view -> context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))));
    }

    @Override
    public int getItemCount() {
        return RequestApii.Appname.size();
    }
}
