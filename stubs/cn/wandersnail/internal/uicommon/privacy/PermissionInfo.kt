// Stand-in for the maker's privacy kit (cn.wandersnail.internal.uicommon.privacy), not served: a permission and why the app needs it.
package cn.wandersnail.internal.uicommon.privacy

class PermissionInfo(val permission: String, val name: String, val explanation: String)
