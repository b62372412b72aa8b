package cn.wandersnail.bleutility.data.local.source

import androidx.lifecycle.LiveData
import cn.wandersnail.bleutility.callback.LoadCallback
import cn.wandersnail.bleutility.callback.OperateCallback
import cn.wandersnail.bleutility.data.DataSource
import cn.wandersnail.bleutility.data.local.entity.FavorDevice

/**
 * 描述：操作收藏数据对象操作统一接口
 */
interface FavorDeviceDataSource: DataSource {
    /**
     * 通过地址查询
     */
    fun load(addr: String, callback: LoadCallback<FavorDevice>)

    /**
     * 获取所有
     */
    fun loadAll(): LiveData<List<FavorDevice>>
    /**
     * 插入收藏
     */
    fun insert(favorDevice: FavorDevice, callback: OperateCallback? = null)
    /**
     * 更新
     */
    fun update(favorDevice: FavorDevice, callback: OperateCallback? = null)

    /**
     * 删除
     */
    fun delete(addr: String)
}
