/*
 * Contract for a write screen. The presenter targets one service and characteristic pair, sends
 * string data encoded with a named charset, and can clear its queue or copy the channel into an
 * Intent. The view supplies loop settings, an enabled flag and a delay, and receives errors,
 * write-type changes and enablement.
 */
package cn.wandersnail.bleutility.contract;

import android.content.Intent;

import cn.wandersnail.bleutility.mvp.IPresenter;
import cn.wandersnail.bleutility.mvp.IView;

import java.util.UUID;

import annotation.NotNull;

public interface WriteContract {
    interface View extends IView {
        void updateWriteType(int type);

        void disableLoop();

        /**
         * 是否开启循环发送
         * @return 返回是否开启循环发送
         */
        boolean isLoopEnabled();

        /**
         * 获取循环发送的延时
         * @return 延时
         */
        long getDelay();

        /**
         * 不满足循环发送最小延时条件时调用
         */
        void onNotMetMinDelayCondition();

        void onError(@NotNull Throwable e);

        void setToBeSendText(@NotNull String textToSend);

        void setWriteEnabled(boolean enabled);
    }

    interface Presenter extends IPresenter<View> {
        void updateWriteCharacteristics(@NotNull UUID serviceUuid, @NotNull UUID characteristicUuid);

        /**
         * The write type is a plain int; the view learns of changes via updateWriteType.
         */
        void setWriteType(int writeType);

        void clearWriteQueue();

        /**
         * 往Intent中填充写入通道的信息
         * @param intent Intent
         */
        void fillIntentWithWriteChannelExtras(@NotNull Intent intent);

        /**
         * 写入数据
         * @param data 数据
         * @param charsetName 字符集名称
         */
        void write(@NotNull String data, @NotNull String charsetName);
    }
}
