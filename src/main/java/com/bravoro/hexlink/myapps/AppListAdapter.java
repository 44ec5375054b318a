/*
 * Feeds a RecyclerView with the installed TV apps, one icon and name per row. A tap launches the
 * app through HexlinkController and records it as recent. A long press offers an uninstall dialog,
 * except for system apps. setApps replaces the list, filtering out hidden apps, and then rebinds
 * every row.
 */
package com.bravoro.hexlink.myapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.sbrc.TvApp;

import java.util.ArrayList;

public final class AppListAdapter extends RecyclerView.Adapter {
    final Activity activity;

    /**
     * Holds only the non-hidden apps from the last setApps call. It is guarded by its own lock
     * while being refilled.
     */
    private final ArrayList<TvApp> apps = new ArrayList<>();
    private final LayoutInflater inflater;

    public final class AppViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final ImageView iconView;
        public final TextView nameView;

        public AppViewHolder(View view) {
            super(view);
            itemView = view;
            iconView = (ImageView) view.findViewById(R.id.item_app_icon);
            nameView = (TextView) view.findViewById(R.id.item_app_name);
        }
    }

    public AppListAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_application, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        AppViewHolder holder = (AppViewHolder) genericHolder;

        if (apps == null) return;
        final TvApp device = apps.get(position);
        if (device == null) return;

        // The icon load is posted to the icon view's queue, so it runs after the current bind
        // instead of inside it.
        holder.iconView.post(new Runnable() {
            @Override
            public void run() {
                device.loadIcon(holder.iconView);
            }
        });
        holder.nameView.setText(device.appName);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                HexlinkController.getInstance().handleInputEvent(device.launchAction);
                // The launch request goes out before the app is recorded as recent and the toast
                // is shown.
                AppRegistry.getInstance().addRecentApp(device);
                Toast.makeText(activity, activity.getString(R.string.app_manager_opening) + device.appName, Toast.LENGTH_SHORT).show();
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                // Apps in the system services set, or flagged systemApp, only show a toast. The
                // long press is still consumed by returning true.
                if (device == null || TvApp.getSystemServices().contains(device.packageName) || device.systemApp) {
                    Toast.makeText(activity, R.string.uninstall_failed_systemapp, Toast.LENGTH_SHORT).show();
                    return true;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(device.appName);
                // Item index 0 is "uninstall". Index 1, "cancel", falls to the default branch and
                // does nothing besides closing the dialog.
                builder.setItems(new String[]{activity.getString(R.string.uninstall), activity.getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                HexlinkController.getInstance().requestUninstall(device.packageName);
                                Toast.makeText(activity, R.string.uninstalling, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.show();
                return true;
            }
        });
    }

    public final void setApps(ArrayList<TvApp> appList) {
        if (apps == null) return;

        synchronized (apps) {
            apps.clear();
            // For example, an input of three apps where one is hidden leaves two rows.
            for (TvApp app : appList) {
                if (app.hidden) continue;
                apps.add(app);
            }
        }

        // The refilled list may be longer or shorter than before, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return apps == null ? 0 : apps.size();
    }
}
