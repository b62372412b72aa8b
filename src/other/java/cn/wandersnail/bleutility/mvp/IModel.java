/*
 * Contract for model objects that must release resources when destroyed.
 */
package cn.wandersnail.bleutility.mvp;

public interface IModel {

    /**
     * 销毁对象
     */
    void destory();
}
