/*
 * Base for data layers, each offering a single clear() operation.
 */
package cn.wandersnail.bleutility.data;

/**
 * 基础数据层接口
 */
public interface DataSource {
    void clear();
}
