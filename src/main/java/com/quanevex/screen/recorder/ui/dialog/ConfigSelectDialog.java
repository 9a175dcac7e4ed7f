/*
 * Shows a dialog listing string options in a RecyclerView, with one position marked as current,
 * and reports each tap or cancellation to one callback. The title's string resource id is also the
 * event id passed on every callback call, so setTitle should run before the user can interact;
 * until then the id is 0. A row tap calls onSelect first and only then decides whether to close.
 * The cancel button and a cancellation from the base dialog both report onCancel.
 */
package com.quanevex.screen.recorder.ui.dialog;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevex.screen.recorder.R;
import com.quanevex.screen.recorder.adapter.ConfigSelectAdapter;
import com.quanevex.screen.recorder.base.BaseDialogFragment;

import java.util.List;

/**
 * 配置选择弹窗
 */
public class ConfigSelectDialog {
    public static ConfigSelectDialogBuilder create(FragmentActivity activity) {
        return new ConfigSelectDialogBuilder(activity);
    }

    public interface ConfigSelectCallBack {

        void onSelect(int eventId, int position, int cp, String data);

        void onCancel(int eventId);
    }

    public static final class ConfigSelectDialogBuilder extends BaseDialogFragment.BaseDialogFragmentBuilder<ConfigSelectDialogBuilder> {

        private final RecyclerView recyclerView;
        private final TextView title;
        private final ConfigSelectAdapter configSelectAdapter;
        private ConfigSelectCallBack callBack;
        private int titleId;
        private boolean notDismissAfterClick = false;

        ConfigSelectDialogBuilder(FragmentActivity activity) {
            super(activity);
            setContentView(R.layout.dialog_config_select);
            findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
            recyclerView = (RecyclerView) findViewById(R.id.dialog_recyclerview);
            title = (TextView) findViewById(R.id.dialog_title);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            configSelectAdapter = new ConfigSelectAdapter(activity);
            // cp is the current position given to setData, which the adapter hands back on each
            // tap next to the tapped position.
            configSelectAdapter.setOnItemSelectListener((position, cp, data) -> {
                if (callBack != null) {
                    callBack.onSelect(titleId, position, cp, data);
                }
                // With the flag off, every tap closes the dialog. With it on, only tapping the
                // current row closes it. For example, with cp 2, tapping row 0 reports onSelect
                // and stays open, while tapping row 2 reports onSelect and then closes.
                if (!notDismissAfterClick) {
                    dismiss();
                } else if (cp == position) {
                    dismiss();
                }
            });
            recyclerView.setAdapter(configSelectAdapter);
            // Replaces the listener set at the top of the constructor, since a View keeps one
            // click listener, so this button also reports onCancel before closing.
            findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
                if (callBack != null) {
                    callBack.onCancel(titleId);
                }
                dismiss();
            });
            // Reports cancellations that do not come through the cancel button, which closes the
            // dialog with dismiss().
            addOnCancelListener(baseDialog -> {
                if (callBack != null) {
                    callBack.onCancel(titleId);
                }
            });
        }

        @Override
        protected void dismiss() {
            super.dismiss();
        }

        public void setCallBack(ConfigSelectCallBack callBack) {
            this.callBack = callBack;
        }

        /**
         * Also tells the adapter whether to show its per-row icon, so the rows' look matches the
         * stay-open behaviour.
         */
        public void notDismissAfterClick(boolean notDismissAfterClick) {
            this.notDismissAfterClick = notDismissAfterClick;
            if (configSelectAdapter != null) {
                configSelectAdapter.setGOIconShow(notDismissAfterClick);
            }
        }

        /**
         * The same id is the displayed text and the eventId later passed to onSelect and onCancel.
         */
        public void setTitle(int id) {
            titleId = id;
            title.setText(id);
        }

        /**
         * cp is what the tap listener compares against the tapped position when
         * notDismissAfterClick is on.
         */
        public void setData(List<String> list, int cp) {
            configSelectAdapter.submitList(list, cp);
        }
    }


}
