/*
 * Declares MVP interfaces for managing logs grouped by date strings. The model lists dates and
 * deletes one date per call, and the view shows dates wrapped as CheckableItem. The presenter
 * holds the manage-mode flag and answers item-count and selection queries.
 */
package top.valvanix.blehelper.contract;

import android.app.Activity;

import cn.wandersnail.commons.base.entity.CheckableItem;

import java.util.List;

import top.valvanix.blehelper.callback.LoadCallback;
import top.valvanix.blehelper.mvp.PixelBleIModel;
import top.valvanix.blehelper.mvp.PixelBleIPresenter;
import top.valvanix.blehelper.mvp.PixelBleIView;

import org.jetbrains.annotations.NotNull;

public interface LogsManageContract {
    interface Model extends PixelBleIModel {
        void loadLogDates(@NotNull LoadCallback<List<String>> callback);
        void delete(@NotNull String date);
    }

    interface View extends PixelBleIView {
        void updateAdapterData(@NotNull List<CheckableItem<String>> data);
        void toggleManageView(boolean show);
        void setNoRecordViewVisibility(boolean visible);
        void navigation(@NotNull String date);
        void onSelectStateChange(boolean notAllSelected);
        void showDeleteConfirmationPrompt();
    }

    interface Presenter extends PixelBleIPresenter<View> {
        void loadLogDates();
        /**
         * Only a position is passed, so the presenter's own list must stay in the same order as
         * the view's adapter data.
         */
        void handleListItemClick(int position);
        int getItemSize();
        void setManageModeEnabled(boolean enabled);
        boolean isManageModeEnabled();
        void selectAllOrNot();
        boolean hasItemSelected();
        /**
         * The model's delete takes a single date, so removing several selected dates needs one
         * delete call per date.
         */
        void deleteSelectedItems();
        void decidedSelectedItems();
        /**
         * share and exportSelected both take a flag that keeps each line's time stamp.
         */
        void share(@NotNull Activity activity, boolean withTime);
        void exportSelected(@NotNull Activity activity, boolean withTime);
    }
}
