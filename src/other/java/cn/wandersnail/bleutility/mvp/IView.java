/*
 * View contract letting presenters show and hide a loading state.
 */
package cn.wandersnail.bleutility.mvp;

public interface IView {

    void  showLoading();

    void hideLoading();
}
