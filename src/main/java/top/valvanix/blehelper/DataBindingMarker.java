/*
 * Empty class that exists only to carry the data binding library's build-info annotation.
 */
package top.valvanix.blehelper;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingMarker {
}
