package support

import android.content.Context
import android.view.textclassifier.TextClassificationManager
import android.view.textclassifier.TextClassifier
import android.widget.TextView
import charsets.DefaultCharsets
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.zalbevel.coreapi.ZalbeVelApi
import com.zalbevel.emulator.R
import javamodel.JavaClassModel
import kotlin.collections.m_2
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaPackageFragmentProvider
import labels.LabelProvider
import java.nio.charset.Charset
import java.util.Collections
import java.util.TreeMap
import okhttp3.ResponseBody
import retrofit2.Converter
import storage.KeyValueContent

/**
 * One holder serves several unrelated roles through two untyped slots, owner and state. The
 * constructor used decides what they contain, and each method casts them to the types it expects.
 * Calling a method on an instance built for another role fails with a ClassCastException, or with
 * a NullPointerException where a slot was left null.
 */
class PairHolder : KeyValueContent, Converter<ResponseBody, Any?> {

    @JvmField
    var owner: Any? = null

    @JvmField
    var state: Any? = null

    constructor(owner: Any?, state: Any?) {
        this.owner = owner
        this.state = state
    }

    /**
     * Stores the argument in state, not owner. Owner records the thread that built the instance.
     */
    constructor(owner: Any?) {
        this.state = owner
        this.owner = Thread.currentThread()
    }

    /**
     * State stays null here, so getTextClassifier() falls back to the system classifier.
     */
    constructor(textView: TextView) {
        this.owner = textView
    }

    /**
     * The language is applied to the api while the holder is being built, before any label is read
     * through it.
     */
    constructor(api: ZalbeVelApi, context: Context, language: Int) {
        this.state = context
        this.owner = api
        api.setLanguage(language)
    }

    @Suppress("UNCHECKED_CAST")
    constructor(mode: Int) {
        // Mode 7 leaves owner and state null. Mode 8 turns state into the map used by keys(),
        // containsKey2(), getValue() and put2(). Any other value builds two parallel arrays.
        when (mode) {
            // mode 7 leaves both slots empty
            7 -> {
            }
            8 -> {
                // Keys compare case-insensitively: "Name" and "name" are one entry, and put2 with
                // either replaces the value but keeps the first spelling of the key. keys()
                // iterates in this order.
                this.state = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
            }
            else -> {
                // Index i of the int array pairs with index i of the string array, so entry 0 is
                // id 0 with the label for 112 and entry 1 is id 1 with the label for 111.
                this.owner = IntArray(2)
                this.state = arrayOfNulls<String?>(2)
                (owner as IntArray)[0] = 0
                (state as Array<String?>)[0] = LabelProvider.DEFAULT.getString2(112)

                (owner as IntArray)[1] = 1
                (state as Array<String?>)[1] = LabelProvider.DEFAULT.getString2(111)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun keys(): MutableIterator<String> {
        val treeMap = state as TreeMap<String, String>
        // The set is a read-only live view. The iterator's remove() throws
        // UnsupportedOperationException, and calling put2 with a new key during iteration makes
        // the iterator throw ConcurrentModificationException.
        val unmodifiableSet = Collections.unmodifiableSet(treeMap.keys)
        return unmodifiableSet.iterator()
    }

    @Suppress("UNCHECKED_CAST")
    override fun containsKey2(key: String): Boolean {
        return (state as TreeMap<String, String>).containsKey(key)
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(key: String?): String {
        // A missing key and a key mapped to "" both return "". Use containsKey2 to tell them
        // apart.
        return (state as TreeMap<String, String>)[key] ?: ""
    }

    @Suppress("UNCHECKED_CAST")
    fun put2(key: String, value: String) {
        (state as TreeMap<String, String>)[key] = value
    }

    override fun getContent(): ByteArray {
        // Returns the stored array itself, so changes made by the caller are seen by later
        // callers.
        return owner as ByteArray
    }

    fun getTextClassifier(): TextClassifier {
        // A non-null classifier in state always wins over the system one.
        val classifier = state as TextClassifier?
        return if (classifier == null) {
            val localeSystemTextClassifier =
                (owner as TextView).context.getSystemService(TextClassificationManager::class.java)
            // The system service can be absent, in which case NO_OP is returned. Nothing is
            // cached, so each call looks the service up again.
            localeSystemTextClassifier?.textClassifier ?: TextClassifier.NO_OP
        } else classifier
    }

    constructor(library: LazyJavaPackageFragmentProvider) {
        val cache = kotlin.reflect.jvm.internal.impl.load.java.components.e_2.a
        this.owner = library
        this.state = cache
    }

    fun resolveClass(classModel: JavaClassModel): kotlin.reflect.jvm.internal.impl.descriptors.d_2? {
        val fqName = classModel.getFqName()
        if (fqName != null) {
            classModel.getOriginKind()
        }
        // A nested class is found through its outer class, resolved recursively first. The
        // recursion depth equals the nesting depth.
        val outerClass = classModel.getOuterClass()
        if (outerClass != null) {
            val outerDescriptor = resolveClass(outerClass)
            val innerScope = outerDescriptor?.D0()
            val classifier = innerScope?.f(classModel.getName(), NoLookupLocation.FROM_JAVA_LOADER)
            // Lookup is by simple name in the outer class's scope. Anything found that is not a
            // d_2 gives null.
            return if (classifier is kotlin.reflect.jvm.internal.impl.descriptors.d_2) classifier else null
        } else if (fqName != null) {
            val provider = (this.owner as LazyJavaPackageFragmentProvider)
            val parentName = fqName.parent()
            val fragment = m_2.P2(provider.b(parentName))
            return if (fragment != null) fragment.l.d.v(classModel.getName(), classModel) else null
        } else {
            return null
        }
    }

    // Decodes the JSON body, reading it with the charset declared by the response
    @Suppress("UNCHECKED_CAST")
    override fun convert(value: ResponseBody): Any? {
        val responseBody = value
        // For conversion, owner must hold the Gson instance and state the TypeAdapter for the
        // target type; any other contents fail on these casts.
        val gson: Gson = this.owner as Gson
        // The reader is stored back on the body, so a later read of the same body reuses it
        // instead of decoding the bytes again.
        var reader = responseBody.a
        if (reader == null) {
            val source = responseBody.source()
            val contentType = responseBody.contentType()
            var charset: Charset = DefaultCharsets.DEFAULT
            // Without a content type, or without a charset on it, the text is read as
            // DefaultCharsets.DEFAULT.
            if (contentType != null) {
                try {
                    val charsetName = contentType.c
                    if (charsetName != null) {
                        // Charset.forName throws IllegalCharsetNameException for a malformed name
                        // and UnsupportedCharsetException for an unknown one. Both extend
                        // IllegalArgumentException, so the catch below falls back to the default
                        // for either.
                        charset = Charset.forName(charsetName)
                    }
                } catch (e: IllegalArgumentException) {
                    // unsupported charset name: keep the default
                }
            }
            reader = ResponseBody.BomAwareReader(source, charset)
            responseBody.a = reader
        }
        val jsonReader: JsonReader = gson.newJsonReader(reader)
        try {
            val result: Any? = (this.state as TypeAdapter<Any>).read(jsonReader)
            // One top-level value only. A body such as {"a":1} {"b":2} reads the first object,
            // then throws here because tokens remain.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            return result
        } finally {
            responseBody.close()
        }
    }

    fun getLabelText(labelId: Int): String {
        // A label from the api always takes priority, including an empty string. The local
        // resources below are used only when the api returns null.
        var label: String? = (owner as ZalbeVelApi).getLabel(labelId)
        if (label == null) {
            // label doesn't exist on the service code
            val context: Context = state as Context
            // The ids are not contiguous. Gaps such as 175 to 177, 226 to 228 and 279 to 289 fall
            // through to no_string_found, as does any id outside the table. The result is never
            // null.
            label = when (labelId) {
                100 -> context.getString(R.string.s100_cancel)
                101 -> context.getString(R.string.s101_ok)
                102 -> context.getString(R.string.s102_dialog_title_warning)
                103 -> context.getString(R.string.s103_dialog_title_information)
                104 -> context.getString(R.string.s104_dialog_title_error)
                105 -> context.getString(R.string.s105_dialog_title_fatal)
                106 -> context.getString(R.string.s106_process_list)
                107 -> context.getString(R.string.s107_disconnect_all)
                108 -> context.getString(R.string.s108_disconnect_all_hosts)
                109 -> context.getString(R.string.s109_yes)
                110 -> context.getString(R.string.s110_no)
                111 -> context.getString(R.string.s111_running_processes)
                112 -> context.getString(R.string.s112_available_processes)
                113 -> context.getString(R.string.s113_close_connection_to_host)
                114 -> context.getString(R.string.s114_error_loading_profile)
                115 -> context.getString(R.string.s115_version)
                116 -> context.getString(R.string.s116_unrecoverable_error)
                117 -> context.getString(R.string.s117_retry)
                118 -> context.getString(R.string.s118_connection_lost)
                119 -> context.getString(R.string.s119_connection_denied)
                120 -> context.getString(R.string.s120_connection_timeout)
                121 -> context.getString(R.string.s121_connection_killed)
                122 -> context.getString(R.string.s122_protocol_error)
                123 -> context.getString(R.string.s123_host_close_switch)
                124 -> context.getString(R.string.s124_disconnect_license_limit)
                125 -> context.getString(R.string.s125_internal_error)
                126 -> context.getString(R.string.s126_scanner_config_error)
                127 -> context.getString(R.string.s127_scanner_not_available)
                128 -> context.getString(R.string.s128_signal_strength)
                129 -> context.getString(R.string.s129_ip_address)
                130 -> context.getString(R.string.s130_mac_address)
                131 -> context.getString(R.string.s131_hostname)
                132 -> context.getString(R.string.s132_access_point)
                133 -> context.getString(R.string.s133_link_speed)
                134 -> context.getString(R.string.s134_rssi)
                135 -> context.getString(R.string.s135_ssid)
                136 -> context.getString(R.string.s136_disconnect_current_host)
                137 -> context.getString(R.string.s137_process_error)
                138 -> context.getString(R.string.s138_main_menu)
                139 -> context.getString(R.string.s139_test_menu)
                140 -> context.getString(R.string.s140_network_error)
                141 -> context.getString(R.string.s141_about)
                142 -> context.getString(R.string.s142_exit)
                143 -> context.getString(R.string.s143_menu_test_keyboard)
                144 -> context.getString(R.string.s144_menu_test_scanner)
                145 -> context.getString(R.string.s145_menu_test_network)
                146 -> context.getString(R.string.s146_menu_test_device)
                147 -> context.getString(R.string.s147_menu_test_ping)
                148 -> context.getString(R.string.s148_about_zalbevel_version)
                149 -> context.getString(R.string.s149_about_jni_version)
                150 -> context.getString(R.string.s150_about_json_version)
                151 -> context.getString(R.string.s151_menu_calibrate)
                152 -> context.getString(R.string.s152_menu_config_keyboard)
                153 -> context.getString(R.string.s153_menu_printer_test)
                154 -> context.getString(R.string.s154_menu_configuration)
                155 -> context.getString(R.string.s155_about_license_mode)
                156 -> context.getString(R.string.s156_about_license_dates)
                157 -> context.getString(R.string.s157_widget_load_html_error)
                158 -> context.getString(R.string.s158_scanner_disconnected)
                159 -> context.getString(R.string.s159_proxy_lost)
                160 -> context.getString(R.string.s160_about_serial_number)
                161 -> context.getString(R.string.s161_about_android_version)
                162 -> context.getString(R.string.s162_about_kernal_version)
                163 -> context.getString(R.string.s163_about_build_number)
                164 -> context.getString(R.string.s164_about_license)
                165 -> context.getString(R.string.s165_about_registration_code)
                166 -> context.getString(R.string.s166_about_muid)
                167 -> context.getString(R.string.s167_about_activation_key)
                168 -> context.getString(R.string.s168_about_register_ok)
                169 -> context.getString(R.string.s169_about_register_demo)
                170 -> context.getString(R.string.s170_model)
                171 -> context.getString(R.string.s171_manufacturer)
                172 -> context.getString(R.string.s172_license_type)
                173 -> context.getString(R.string.s173_bluetooth_mac)
                174 -> context.getString(R.string.s174_wifi_mac)
                178 -> context.getString(R.string.s178_consumer)
                179 -> context.getString(R.string.s179_pro)
                180 -> context.getString(R.string.s180_frequency)
                181 -> context.getString(R.string.s181_disconnecting_wait)
                182 -> context.getString(R.string.s182_type_anything)
                183 -> context.getString(R.string.s183_connect_to_internet)
                184 -> context.getString(R.string.s184_loading_keyboards)
                185 -> context.getString(R.string.s185_test_menu_capture)
                186 -> context.getString(R.string.s186_test_menu_modify_font)
                187 -> context.getString(R.string.s187_font_size)
                188 -> context.getString(R.string.s188_apply)
                189 -> context.getString(R.string.s189_font_not_found)
                190 -> context.getString(R.string.s190_calibrate_not_installed)
                191 -> context.getString(R.string.s191_back)
                192 -> context.getString(R.string.s192_get_registration_code)
                193 -> context.getString(R.string.s193_html_request_error)
                194 -> context.getString(R.string.s194_parse_error)
                195 -> context.getString(R.string.s195_registration_code_updated)
                196 -> context.getString(R.string.s196_already_licensed)
                197 -> context.getString(R.string.s197_continue_demo_mode)
                198 -> context.getString(R.string.s198_register_online)
                199 -> context.getString(R.string.s199_register_with_key)
                200 -> context.getString(R.string.s200_introduce_activation_key)
                201 -> context.getString(R.string.s201_register)
                202 -> context.getString(R.string.s202_register_success)
                203 -> context.getString(R.string.s203_register_fail)
                204 -> context.getString(R.string.s204_registration_code_error)
                205 -> context.getString(R.string.s205_introduce_registration_code)
                206 -> context.getString(R.string.s206_muid)
                207 -> context.getString(R.string.s207_activation_key_error)
                208 -> context.getString(R.string.s208_activation_key)
                209 -> context.getString(R.string.s209_reconnect_scanner)
                210 -> context.getString(R.string.s210_scanner_reconnected)
                211 -> context.getString(R.string.s211_hub_one_license_registration)
                212 -> context.getString(R.string.s212_introduce_contract)
                213 -> context.getString(R.string.s213_contract_format_error)
                214 -> context.getString(R.string.s214_contract)
                215 -> context.getString(R.string.s215_ho_license_device_data)
                216 -> context.getString(R.string.s216_ho_license_app_id)
                217 -> context.getString(R.string.s217_ho_license_app_version)
                218 -> context.getString(R.string.s218_ho_license_package)
                219 -> context.getString(R.string.s219_ho_license_brand)
                220 -> context.getString(R.string.s220_ho_license_description)
                221 -> context.getString(R.string.s221_ho_license_model)
                222 -> context.getString(R.string.s222_ho_license_os)
                223 -> context.getString(R.string.s223_ho_license_serial)
                224 -> context.getString(R.string.s224_ho_license_uuid)
                225 -> context.getString(R.string.s225_ho_license_version)
                229 -> context.getString(R.string.s229_calibrate_error)
                230 -> context.getString(R.string.s230_scanner_app_not_responding)
                231 -> context.getString(R.string.s231_scanner_app_not_installed)
                232 -> context.getString(R.string.s232_printer_app_not_installed)
                235 -> context.getString(R.string.s235_barcode_type)
                236 -> context.getString(R.string.s236_barcode_length)
                237 -> context.getString(R.string.s237_barcode)
                238 -> context.getString(R.string.s238_scan)
                239 -> context.getString(R.string.s239_scanner_start_test)
                240 -> context.getString(R.string.s240_printer_title)
                241 -> context.getString(R.string.s241_scanner_title)
                242 -> context.getString(R.string.s242_calibrate_title)
                243 -> context.getString(R.string.s243_print_again)
                245 -> context.getString(R.string.s245_enter_password)
                246 -> context.getString(R.string.s246_toggle_keyboard)
                247 -> context.getString(R.string.s247_username)
                248 -> context.getString(R.string.s248_password)
                249 -> context.getString(R.string.s249_ssh_login_title)
                250 -> context.getString(R.string.s250_ssh_login_text)
                251 -> context.getString(R.string.s251_ssh_login_username_failed)
                252 -> context.getString(R.string.s252_ssh_login_password_failed)
                253 -> context.getString(R.string.s253_please_wait)
                254 -> context.getString(R.string.s254_no_printer_device_selected)
                255 -> context.getString(R.string.s255_no_scanner_device_selected)
                256 -> context.getString(R.string.s256_error_printing)
                257 -> context.getString(R.string.s257_printer_service_unavailable)
                258 -> context.getString(R.string.s258_printer_disconnected)
                259 -> context.getString(R.string.s259_reconnect_printer)
                260 -> context.getString(R.string.s260_printer_not_available)
                261 -> context.getString(R.string.s261_printer_reconnected)
                262 -> context.getString(R.string.s262_printer_reconnecting)
                263 -> context.getString(R.string.s263_print)
                264 -> context.getString(R.string.s264_print_test_text)
                265 -> context.getString(R.string.s265_no_printer_configured)
                266 -> context.getString(R.string.s266_proxy_lost_auto_reconnect)
                267 -> context.getString(R.string.s267_processes_missing)
                268 -> context.getString(R.string.s268_auto_license_found)
                270 -> context.getString(R.string.s270_beacon_configuration_file_error)
                271 -> context.getString(R.string.s271_beacon_app_missing)
                272 -> context.getString(R.string.s272_beacon_service_not_responding)
                273 -> context.getString(R.string.s273_beacon_bad_response)
                274 -> context.getString(R.string.s274_beacon_title)
                275 -> context.getString(R.string.s275_scanner_menu_pro_glove)
                276 -> context.getString(R.string.s276_scanner_menu_spp)
                277 -> context.getString(R.string.s277_scanner_menu_sdk)
                278 -> context.getString(R.string.s278_scanner_already_connected)
                290 -> context.getString(R.string.s290_ssl_error)
                291 -> context.getString(R.string.s291_ssl_certificate_error)
                292 -> context.getString(R.string.s292_ssl_internal_error)
                293 -> context.getString(R.string.s293_ssh_error)
                294 -> context.getString(R.string.s294_ssh_certificate_error)
                295 -> context.getString(R.string.s295_ssh_internal_error)
                300 -> context.getString(R.string.s300_conf_title_application)
                301 -> context.getString(R.string.s301_conf_title_profiles)
                302 -> context.getString(R.string.s302_conf_title_processes)
                303 -> context.getString(R.string.s303_conf_title_hosts)
                304 -> context.getString(R.string.s304_conf_menu_save)
                305 -> context.getString(R.string.s305_conf_menu_exit)
                320 -> context.getString(R.string.s320_cfg_app_auto_profile_select)
                321 -> context.getString(R.string.s321_cfg_app_exit_on_last_host_close_title)
                322 -> context.getString(R.string.s322_cfg_app_exit_on_last_host_close_summary)
                323 -> context.getString(R.string.s323_cfg_app_profiles_title)
                324 -> context.getString(R.string.s324_cfg_app_profiles_summary)
                325 -> context.getString(R.string.s325_cfg_prf_sdk_category_title)
                326 -> context.getString(R.string.s326_cfg_prc_voice_title)
                327 -> context.getString(R.string.s327_cfg_prf_beacon_category_title)
                328 -> context.getString(R.string.s328_cfg_prc_voice_summary)
                329 -> context.getString(R.string.s329_cfg_prf_beacon_on_summary)
                330 -> context.getString(R.string.s330_cfg_prf_bt_pairing_category_title)
                331 -> context.getString(R.string.s331_cfg_prc_trigger_title)
                332 -> context.getString(R.string.s332_cfg_prf_bt_spp_on_summary)
                333 -> context.getString(R.string.s333_cfg_prf_bt_spp_unpair_barcode_title)
                334 -> context.getString(R.string.s334_cfg_prf_bt_spp_unpair_barcode_summary)
                335 -> context.getString(R.string.s335_cfg_prf_processes_title)
                336 -> context.getString(R.string.s336_cfg_prf_processes_summary)
                337 -> context.getString(R.string.s337_cfg_general_category_title)
                338 -> context.getString(R.string.s338_cfg_prc_emulation_type_title)
                339 -> context.getString(R.string.s339_cfg_prc_hosts_title)
                340 -> context.getString(R.string.s340_cfg_prc_host_summary)
                341 -> context.getString(R.string.s341_cfg_prc_hosts_server_category_title)
                342 -> context.getString(R.string.s342_cfg_prc_hosts_label_title)
                343 -> context.getString(R.string.s343_cfg_prc_hosts_host_title)
                344 -> context.getString(R.string.s344_cfg_prc_hosts_port_title)
                345 -> context.getString(R.string.s345_cfg_prc_hosts_proxy_category_title)
                346 -> context.getString(R.string.s346_cfg_prc_hosts_use_proxy_title)
                347 -> context.getString(R.string.s347_cfg_prc_hosts_use_proxy_summary)
                348 -> context.getString(R.string.s348_cfg_prc_hosts_proxy_title)
                349 -> context.getString(R.string.s349_cfg_auto_select_not_set)
                350 -> context.getString(R.string.s350_cfg_prf_auto_process_select)
                351 -> context.getString(R.string.s351_cfg_prf_sdk_on_summary)
                352 -> context.getString(R.string.s352_cfg_prf_sdk_picklist_title)
                353 -> context.getString(R.string.s353_cfg_off_title)
                354 -> context.getString(R.string.s354_cfg_prf_picklist_software)
                355 -> context.getString(R.string.s355_cfg_prf_picklist_hardware)
                356 -> context.getString(R.string.s356_cfg_prf_sdk_reader_title)
                357 -> context.getString(R.string.s357_cfg_prf_sdk_no_readers)
                358 -> context.getString(R.string.s358_cfg_on_title)
                359 -> context.getString(R.string.s359_cfg_prc_trigger_summary)
                360 -> context.getString(R.string.s360_cfg_prc_auto_host_select)
                361 -> context.getString(R.string.s361_cfg_prf_printer_category_title)
                362 -> context.getString(R.string.s362_cfg_prf_printer_on_summary)
                363 -> context.getString(R.string.s363_cfg_prf_printer_by_title)
                364 -> context.getString(R.string.s364_cfg_prf_printer_by_summary)
                365 -> context.getString(R.string.s365_cfg_prf_printer_filter_title)
                366 -> context.getString(R.string.s366_cfg_prf_printer_bt_pin_title)
                367 -> context.getString(R.string.s367_cfg_prf_printer_auto_connect_mac_title)
                368 -> context.getString(R.string.s368_cfg_prf_printer_auto_connect_usb_title)
                369 -> context.getString(R.string.s369_cfg_prf_printer_auto_connect_usb_summary)
                370 -> context.getString(R.string.s370_cfg_prf_printer_auto_connect_mac_summary)
                371 -> context.getString(R.string.s371_cfg_prf_printer_filter_summary)
                372 -> context.getString(R.string.s372_cfg_prf_printer_bt_pin_summary)
                450 -> context.getString(R.string.s450_license_error)
                451 -> context.getString(R.string.s451_error)
                452 -> context.getString(R.string.s452_unknown_contract_key)
                453 -> context.getString(R.string.s453_no_license_available)
                454 -> context.getString(R.string.s454_validity_dates_mismatch)
                455 -> context.getString(R.string.s455_invalid_device_uuid)
                456 -> context.getString(R.string.s456_invalid_application)
                457 -> context.getString(R.string.s457_invalid_major_version)
                458 -> context.getString(R.string.s458_device_date_has_changed)
                459 -> context.getString(R.string.s459_token_invalid)
                460 -> context.getString(R.string.s460_device_date_auto_disable)
                461 -> context.getString(R.string.s461_off_line_count_exceeded)
                500 -> context.getString(R.string.s500_continue)
                501 -> context.getString(R.string.s501_scanner_error)
                502 -> context.getString(R.string.s502_scanner_not_selected)
                503 -> context.getString(R.string.s503_package_already_associated)
                600 -> context.getString(R.string.s600_capture_ask_delete_current_log)
                601 -> context.getString(R.string.s601_capture_delete_continue)
                602 -> context.getString(R.string.s602_capture_file_param_error)
                603 -> context.getString(R.string.s603_capture_capture_full_ask_more_size)
                604 -> context.getString(R.string.s604_capture_stop_recording)
                605 -> context.getString(R.string.s605_connecting_to_host)
                606 -> context.getString(R.string.s606_ask_ssh_unknown_fingerprint)
                607 -> context.getString(R.string.s607_reconnecting_printer)
                608 -> context.getString(R.string.s608_printer_error)
                609 -> context.getString(R.string.s609_about_scanner_library_version)
                610 -> context.getString(R.string.s610_about_calibrate_library_version)
                611 -> context.getString(R.string.s611_about_vocal_engine_library_version)
                612 -> context.getString(R.string.s612_vxt_folder_error)
                613 -> context.getString(R.string.s613_vxt_too_many_lcf)
                614 -> context.getString(R.string.s614_clear_all_licenses)
                615 -> context.getString(R.string.s615_ask_clear_licenses)
                616 -> context.getString(R.string.s616_reset_zebra_kiosk)
                617 -> context.getString(R.string.s617_wifi_lost)
                618 -> context.getString(R.string.s618_persistent_update_error)
                619 -> context.getString(R.string.s619_process_json_error)
                620 -> context.getString(R.string.s620_attention_standard_version)
                621 -> context.getString(R.string.s621_available_zebra_scanners)
                622 -> context.getString(R.string.s622_vxt_folder_missing)
                623 -> context.getString(R.string.s623_menu_save_logs)
                624 -> context.getString(R.string.s624_no_logs_found)
                625 -> context.getString(R.string.s625_missing_permission)
                626 -> context.getString(R.string.s626_processing)
                627 -> context.getString(R.string.s627_start)
                628 -> context.getString(R.string.s628_profiles_log)
                629 -> context.getString(R.string.s629_wifi_log)
                630 -> context.getString(R.string.s630_preload_log)
                631 -> context.getString(R.string.s631_logs_log)
                632 -> context.getString(R.string.s632_activity_log_saver_title)
                633 -> context.getString(R.string.s633_moving_to_download_folder)
                // unknown label id
                else -> context.getString(R.string.no_string_found)
            }
        }
        // label is valid
        return label
    }

    // Appends a node at the tail of the linked queue and wakes up waiting takers
    @Synchronized
    fun enqueue(node: Preferences) {
        // The queue keeps its head in owner and its tail in state. Either both are null (empty) or
        // both are set, and every method that touches them holds this instance's monitor.
        val tail: Preferences? = this.state as Preferences?

        if (tail != null) {
            tail.next = node
            this.state = node
        } else if (owner as Preferences? == null) {
            state = node
            owner = node
        } else {
            throw IllegalStateException("Head present, but no tail")
        }

        (this as Object).notifyAll()
    }

    @Synchronized
    fun poll(): Preferences? {
        val head: Preferences? = this.owner as Preferences?

        val result: Preferences? = head

        if (head != null) {
            // The new head is the removed node's successor. With one node left, next is null and
            // the queue becomes empty.
            this.owner = head.next

            // Clearing the tail with the head keeps both slots null together. Otherwise enqueue()
            // would link the next node onto a node that has already been removed.
            if (owner == null) {
                this.state = null
            }
        }

        return result
    }

    // Waits up to one second for a node when the queue is empty
    @Synchronized
    @Throws(InterruptedException::class)
    fun take(): Preferences? {
        // Waits only once, for at most 1000 ms, and does not loop. A timeout, a spurious wakeup,
        // or another taker winning the node all lead to poll() returning null. Callers must treat
        // null as "try again". wait() releases the monitor, so enqueue() can run in the meantime.
        if (owner == null) {
            (this as Object).wait(1000)
        }

        // Reentrant call: poll() takes the same monitor this thread already holds.
        return this.poll()
    }
}
