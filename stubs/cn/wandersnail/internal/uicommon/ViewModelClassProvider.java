// Stand-in for the maker's UI base (cn.wandersnail.internal.uicommon), not served: a screen names its view model class.
package cn.wandersnail.internal.uicommon;

public interface ViewModelClassProvider<VM> {
    Class<VM> getViewModelClass();
}
