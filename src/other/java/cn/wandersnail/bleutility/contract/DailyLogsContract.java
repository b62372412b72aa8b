package cn.wandersnail.bleutility.contract;

import android.app.Activity;
import android.content.Context;

import cn.wandersnail.bleutility.callback.LoadCallback;
import cn.wandersnail.bleutility.data.local.entity.Logs;
import cn.wandersnail.bleutility.mvp.IModel;
import cn.wandersnail.bleutility.mvp.IPresenter;
import cn.wandersnail.bleutility.mvp.IView;

import java.util.List;

import annotation.NotNull;
import annotation.Nullable;

/**
 * Groups the view, model and presenter roles for the screen that shows one day's logs.
 */
public interface DailyLogsContract {
    interface View extends IView {
        /**
         * 更新数据到RecyclerView的adapter里
         * @param list 日志列表
         */
        void updateData(@NotNull List<Logs> list);
    }

    /**
     * Results come back through LoadCallback, not as return values. The date is passed as a
     * string.
     */
    interface Model extends IModel {
        /**
         * 加载某天的日志
         * @param date 日期
         * @param callback 回调
         */
        void load(@NotNull String date, @NotNull LoadCallback<List<Logs>> callback);

        /**
         * 加载某天的日志
         * @param date 日期
         * @param tag 搜索关键词
         * @param callback 回调
         */
        void loadLike(@NotNull String date, @NotNull String tag, @NotNull LoadCallback<List<Logs>> callback);
    }

    /**
     * load accepts a null tag, but Model.loadLike requires a non-null tag. A null tag therefore
     * cannot be forwarded to loadLike as it is. Both load methods take the date as a string.
     */
    interface Presenter extends IPresenter<DailyLogsContract.View> {
        /**
         * 加载某天的日志
         * @param date 日期
         * @param tag 搜索关键词
         */
        void load(@NotNull String date, @Nullable String tag);

        /**
         * 处理选择结果
         * @param context 上下文
         * @param exportAsWholeFile 是导出为完整文件还是解析为csv
         */
        void handleSelectResult(@NotNull Activity context, boolean exportAsWholeFile);

        /**
         * 分享日志
         * @param context 上下文
         * @param exportAsWholeFile 是导出为完整文件还是解析为csv
         */
        void share(@NotNull Context context, boolean exportAsWholeFile);
    }
}
