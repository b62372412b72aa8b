package top.valvanix.blehelper.mvp;

/**
 * 用于管理model层，如缓存释放之类
 */
public interface PixelBleIModel {
    // 销毁
    void destory();
}
