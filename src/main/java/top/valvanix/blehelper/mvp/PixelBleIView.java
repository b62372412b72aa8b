package top.valvanix.blehelper.mvp;

/**
 * 用于管理View 加载动画
 */
public interface PixelBleIView {
    // 显示 loading
    void showLoading();

    // hide loading
    void hideLoading();
}
