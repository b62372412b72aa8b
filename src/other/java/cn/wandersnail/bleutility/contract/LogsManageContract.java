package cn.wandersnail.bleutility.contract;

import android.app.Activity;

import cn.wandersnail.bleutility.callback.LoadCallback;
import cn.wandersnail.bleutility.mvp.IModel;
import cn.wandersnail.bleutility.mvp.IPresenter;
import cn.wandersnail.bleutility.mvp.IView;
import cn.wandersnail.commons.base.entity.CheckableItem;

import java.util.List;

import annotation.NotNull;

public interface LogsManageContract {
    /**
     * Log dates are shown as CheckableItem of String so they can be selected in manage mode.
     */
    interface View extends IView {
        /**
         * 设置空记录视图是否显示
         * @param visible 是否显示
         */
        void setNoRecordViewVisibility(boolean visible);

        /**
         * 更新适配器的数据
         * @param data list数据
         */
        void updateAdapterData(@NotNull List<CheckableItem<String>> data);

        /**
         * 显示删除确认提示框
         */
        void showDeleteConfirmationPrompt();

        /**
         * 选择状态变化
         * @param hasSelected 是否有选择项
         */
        void onSelectStateChange(boolean hasSelected);

        /**
         * 切换管理视图
         * @param isManageModeEnabled 是否是管理模式
         */
        void toggleManageView(boolean isManageModeEnabled);

        /**
         * 导航到每日日志界面
         * @param date 日期
         */
        void navigation(@NotNull String date);
    }

    /**
     * Log dates are handled as plain strings. A day's logs are deleted by passing its date string.
     */
    interface Model extends IModel {
        /**
         * 加载日志日期列表
         * @param callback 回调
         */
        void loadLogDates(@NotNull LoadCallback<List<String>> callback);

        void delete(@NotNull String date);
    }

    /**
     * Keeps the selection and manage-mode state for the date list.
     */
    interface Presenter extends IPresenter<LogsManageContract.View> {
        /**
         * 加载日志日期列表
         */
        void loadLogDates();

        /**
         * 判断是否有选中项
         */
        boolean hasItemSelected();

        /**
         * 设置管理页面是否显示
         * @param visible 是否显示
         */
        void setManageModeEnabled(boolean visible);

        /**
         * 判断是否处于管理模式
         * @return 返回是否处于管理模式
         */
        boolean isManageModeEnabled();

        /**
         * 全选或全不选
         */
        void selectAllOrNot();

        /**
         * 决定使哪些项成为选中状态
         */
        void decidedSelectedItems();

        /**
         * 获取项目数量
         * @return 项目数量
         * */
        int getItemSize();

        /**
         * Takes the position of the tapped item in the list.
         */
        void handleListItemClick(int position);

        /**
         * 删除选中项
         */
        void deleteSelectedItems();

        /**
         * 导出选中项
         * @param context 上下文
         * @param exportAsWholeFile 是导出为完整文件还是解析为csv
         */
        void exportSelected(@NotNull Activity context, boolean exportAsWholeFile);

        /**
         * 导出（分享）选中项
         * @param context 上下文
         * @param exportAsWholeFile 是导出为完整文件还是解析为csv
         */
        void share(@NotNull Activity context, boolean exportAsWholeFile);
    }
}
