/*
 * Maps each data-binding layout id to a constructor of its binding class and builds the binding
 * for an inflated root on request. The constructor fills the factories table once, and after that
 * lookups only read it. getDataBinder looks the layout id up and returns null for ids it does not
 * know. Otherwise it checks that the root's tag names the same layout before calling the factory.
 */
package top.valvanix.blehelper;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.databinding.*;

/**
 * The app's data-binder mapper (the piece the data-binding build generates): which binding class binds each
 * data-binding layout. The layout's root view must carry the tag {@code layout/<layout name>_0}.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Creates a layout's binding from its inflated root view.
     */
    private interface BindingFactory {
        /**
         * Each binding Impl's (DataBindingComponent, View) constructor is supplied here as a
         * method reference. The root it receives has already passed getDataBinder's tag check.
         */
        ViewDataBinding create(DataBindingComponent bindingComponent, View root);
    }

    /**
     * Keyed by R.layout id. SparseArray keeps the int keys unboxed and finds them by binary
     * search, and get returns null for a missing key.
     */
    private final SparseArray<BindingFactory> factories = new SparseArray<>();

    /**
     * A new data-binding layout needs a line here, or getDataBinder returns null for it. Putting
     * the same key twice keeps only the later factory.
     */
    public DataBinderMapperImpl() {
        // One line per data-binding layout.
        factories.put(R.layout.active_connection_fragment, ActiveConnectionFragmentBindingImpl::new);
        factories.put(R.layout.active_device_item, ActiveDeviceItemBindingImpl::new);
        factories.put(R.layout.basic_dev_service_activity, BasicDevServiceActivityBindingImpl::new);
        factories.put(R.layout.basic_scan_dev_activity, BasicScanDevActivityBindingImpl::new);
        factories.put(R.layout.benefit_package_activity, BenefitPackageActivityBindingImpl::new);
        factories.put(R.layout.daily_logs_fragment, DailyLogsFragmentBindingImpl::new);
        factories.put(R.layout.device_activity, DeviceActivityBindingImpl::new);
        factories.put(R.layout.dfu_activity, DfuActivityBindingImpl::new);
        factories.put(R.layout.fast_send_cmd_activity, FastSendCmdActivityBindingImpl::new);
        factories.put(R.layout.feedback_activity, FeedbackActivityBindingImpl::new);
        factories.put(R.layout.feedback_item, FeedbackItemBindingImpl::new);
        factories.put(R.layout.history_activity, HistoryActivityBindingImpl::new);
        factories.put(R.layout.input_invite_code_activity, InputInviteCodeActivityBindingImpl::new);
        factories.put(R.layout.invite_award_item, InviteAwardItemBindingImpl::new);
        factories.put(R.layout.invite_award_record_activity, InviteAwardRecordActivityBindingImpl::new);
        factories.put(R.layout.logs_manage_fragment, LogsManageFragmentBindingImpl::new);
        factories.put(R.layout.main_activity, MainActivityBindingImpl::new);
        factories.put(R.layout.main_right_slide_fragment, MainRightSlideFragmentBindingImpl::new);
        factories.put(R.layout.message_activity, MessageActivityBindingImpl::new);
        factories.put(R.layout.mine_fragment, MineFragmentBindingImpl::new);
        factories.put(R.layout.mine_item, MineItemBindingImpl::new);
        factories.put(R.layout.msg_item, MsgItemBindingImpl::new);
        factories.put(R.layout.multi_fast_send_activity, MultiFastSendActivityBindingImpl::new);
        factories.put(R.layout.my_favor_fragment, MyFavorFragmentBindingImpl::new);
        factories.put(R.layout.my_feedback_activity, MyFeedbackActivityBindingImpl::new);
        factories.put(R.layout.peripheral_init_activity, PeripheralInitActivityBindingImpl::new);
        factories.put(R.layout.peripheral_mode_activity, PeripheralModeActivityBindingImpl::new);
        factories.put(R.layout.peripheral_mode_settings_dialog, PeripheralModeSettingsDialogBindingImpl::new);
        factories.put(R.layout.privacy_activity, PrivacyActivityBindingImpl::new);
        factories.put(R.layout.realtime_logs_fragment, RealtimeLogsFragmentBindingImpl::new);
        factories.put(R.layout.realtime_logs_full_screen_activity, RealtimeLogsFullScreenActivityBindingImpl::new);
        factories.put(R.layout.recommend_app_item, RecommendAppItemBindingImpl::new);
        factories.put(R.layout.reply_feedback_item, ReplyFeedbackItemBindingImpl::new);
        factories.put(R.layout.scan_filter_dialog, ScanFilterDialogBindingImpl::new);
        factories.put(R.layout.scan_fragment, ScanFragmentBindingImpl::new);
        factories.put(R.layout.scan_qrcode_activity, ScanQrcodeActivityBindingImpl::new);
        factories.put(R.layout.score_activity, ScoreActivityBindingImpl::new);
        factories.put(R.layout.services_fragment, ServicesFragmentBindingImpl::new);
        factories.put(R.layout.settings_activity, SettingsActivityBindingImpl::new);
        factories.put(R.layout.splash_activity, SplashActivityBindingImpl::new);
        factories.put(R.layout.write_fragment, WriteFragmentBindingImpl::new);
        factories.put(R.layout.write_history_item, WriteHistoryItemBindingImpl::new);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        final BindingFactory factory = factories.get(layoutId);
        // Null tells the caller this mapper has no binding for the id.
        if (factory == null) {
            return null;
        }
        // A root with no tag did not come from a data-binding layout, so it cannot be bound.
        final Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // getResourceEntryName drops the package and type: R.layout.scan_fragment gives
        // scan_fragment, so the expected tag is layout/scan_fragment_0. The id is known to exist
        // here because it had a factory.
        final String layoutName = view.getResources().getResourceEntryName(layoutId);
        // String.equals compares by content, and a tag that is not a String also fails. Example: a
        // root inflated from scan_fragment carries layout/scan_fragment_0, so passing it with
        // R.layout.write_fragment expects layout/write_fragment_0 and throws.
        if (!("layout/" + layoutName + "_0").equals(tag)) {
            throw new IllegalArgumentException("The tag for " + layoutName + " is invalid. Received: " + tag);
        }
        return factory.create(bindingComponent, view);
    }
}
