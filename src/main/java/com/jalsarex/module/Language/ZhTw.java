/*
 * Supplies Traditional Chinese display text, keyed by the English source string it replaces. The
 * base-table method builds a new sorted map of shared entries. The overriding data method takes
 * that map, adds further entries or replaces existing ones, and returns it. Because each entry is
 * found by its exact key, a key must match the English string character for character, including
 * case, spacing, punctuation and spelling.
 */
package com.jalsarex.module.Language;

import java.util.TreeMap;

/**
 * Only the data method is marked as an override of Language; the base-table method is reached here
 * through the call inside it.
 */
public class ZhTw extends Language {

    /**
     * Creates a new map on every call, so the caller can add to it without affecting later calls.
     * TreeMap keeps keys in case-sensitive String order, so a key differing only in letter case is
     * a separate entry.
     */
    protected TreeMap<String, String> _base() {
        TreeMap<String, String> _data = new TreeMap<>();

        _data.put("Success", "成功");
        _data.put("Fail", "失敗");
        _data.put("Login fail", "登入失敗");
        _data.put("Loading", "載入中");
        // Each translation keeps the same format placeholder as its key, here one %s, so an
        // argument that fits the English string also fits the Chinese one.
        _data.put("Please input %s", "請輸入 %s");
        _data.put("Cashier", "收款台");
        _data.put("Network Connection Fail", "網絡連接錯誤");
        _data.put("Please check your network connection", "請檢查網絡是否正常");
        _data.put("Please try again", "請再試一次");
        _data.put("Change password", "更改密碼");
        _data.put("Current password", "現在密碼");
        _data.put("New password", "新密碼");
        _data.put("Confirm password", "確認密碼");
        _data.put("Print","列印收據");
        _data.put("Please select language","請選擇語言");
        _data.put("Refund","退款");
        _data.put("Agree","同意");
        _data.put("Disagree","不同意");
        _data.put("Reference","訂單號碼");
        _data.put("Payment Amount","訂單金額");
        _data.put("Payment Status","訂單狀態");
        _data.put("Created Time","創建時間");
        _data.put("Completed Time","完成時間");
        _data.put("Payment Time","交易時間");
        _data.put("Please input all information", "請輸入所有信息");

        // Whole sentences can be keys; the trailing period and the space after it are part of the
        // key and must match exactly.
        _data.put("Password Strength too weak, suggested at least 8 characters.", "密碼強度太弱，建議至少8個字符。");
        _data.put("Passwords do not match. Please re-enter the same password.", "密碼不匹配，請重新輸入相同的密碼。");
        _data.put("Alipay hotline","支付寶客戶熱線");
        _data.put("PA Pay App technical hotline","PA Pay App 技術支援熱線");
        _data.put("Incorrect Password","密碼錯誤");
        _data.put("Invalid Credential","無效的憑證");
        _data.put("Thank for your patronage","多謝惠顧");
        _data.put("Merchant Name", "商戶名稱");
        _data.put("View Promotions", "最新推廣資訊");
        _data.put("Alipay", "支付寶");
        _data.put("Paypal", "Paypal");
        _data.put("Credit Card", "信用卡");
        _data.put("Retry","重試");
        _data.put("Transaction Query","訂單查詢");
        // %d takes an integer; for example, formatting with 5 gives 請在5秒後再嘗試, with the number in
        // the same sentence position as in the English.
        _data.put("Please try again after %d seconds","請在%d秒後再嘗試");
        _data.put("Unknown Error","未知錯誤");
        _data.put("Please check the History","請先到 [交易記錄] 確認訂單");
        _data.put("Refund Success","退款成功");
        _data.put("Refund Processing","退款處理中");
        _data.put("Refund Declined","退款失敗");
        _data.put("check status after %d seconds","%d秒後將會檢查訂單狀態");
        _data.put("No Available Channel","支付通道不可用");
        _data.put("Incorrect Signature","簽名不正確");
        _data.put("Currency Not Support","貨幣不支持");
        _data.put("Barcode type not supported.","條碼類型不支持");
        _data.put("Exceeded amount limit","超出金額限制");

        _data.put("WeChat Pay","微信支付");
        _data.put("Payment Method","支付方式");
        _data.put("Payment Setting","支付設定");
        _data.put("Reprint","複印");
        _data.put("Reset Payment Amount","重置付款金額");
        _data.put("Device","設備");
        _data.put("Device Information","設備資訊");
        _data.put("Auto print receipt","自動列印收據");
        _data.put("Remark","備註");
        _data.put("Input remark","輸入備註");

		_data.put("QR Code","收款二維碼");

		_data.put("Please enable Telephone permission", "請開啟電話權限");
		// The arrows, spaces and parentheses belong to the key, so the English wording of this
		// settings path must match exactly for the translation to be found.
		_data.put("Settings -> Apps -> TELSANIX -> Permissions -> (turn on Telephone permission)", "設定 -> 應用程式 -> TELSANIX -> 權限 -> (開啟電話權限)");
		_data.put("Please enable Camera permission", "請開啟相機權限");
		_data.put("Settings -> Apps -> TELSANIX -> Permissions -> (turn on Camera permission)", "設定 -> 應用程式 -> TELSANIX -> 權限 -> (開啟相機權限)");
		_data.put("Merchant Platform", "商戶平台");
		_data.put("UnionPay", "銀聯");
		_data.put("Surcharge", "附加費");
		_data.put("Setting", "設定");
		_data.put("Surcharge Setting", "附加費設定");
		_data.put("QR code payment", "二維碼付款");

		_data.put("Total","合計");
		_data.put("Processing","處理中");
		_data.put("Pending","等待中");
        _data.put("Save","儲存");
        _data.put("Cancel","返回");
        _data.put("Enter the amount","請輸入金額");
        _data.put("Next","下一步");
        _data.put("Generate QR code","生成二維碼");


        return _data;
    }

    /**
     * Builds on the base table. A put here adds a new key, or replaces the value of a key already
     * present there, because TreeMap.put overwrites on an equal key.
     */
    @Override
    protected TreeMap<String, String> _data() {

        // Starting from a new base map means the returned table holds the entries of both methods,
        // and the values put below win on any shared key.
        TreeMap<String, String> _data = _base();

        _data.put("Login", "登入");
        _data.put("Password", "密碼");
        _data.put("Terminal ID", "終端機號碼");
        _data.put("Merchant ID", "商戶號碼");
        _data.put("Home","主頁");
        _data.put("Reports", "交易報告");
        _data.put("History", "交易紀錄");
        // Several keys can share one translation; History, Transactions and Histories all resolve
        // to the same text.
        _data.put("Transactions", "交易紀錄");
        _data.put("Settings","設定");
        _data.put("Terminal: %s", "終端機: %s");
        _data.put("Today's Transcation", "今日交易總額");
        _data.put("Open QR Code", "開啟商戶二維碼");
        _data.put("Report","報告");
        _data.put("Account", "賬戶選擇");
        _data.put("Your pervious use location","上一次使用位置");
        _data.put("Logout","登出");
        _data.put("Check Out","結帳");
        _data.put("NO TRANSCATION", "未有交易紀錄");

        _data.put("Align QR code within the image to scan","請對準掃描商戶的二維碼");
        _data.put("Scan QRcode","掃描二維碼");
        _data.put("Back","返回");
        _data.put("Payment Received", "交易成功");
        _data.put("Done", "完成");
        _data.put("Payment Processing", "交易處理中");
        _data.put("Buyer inputs password", "顧客請輸入密碼");
        _data.put("Retry and Close", "繼續");
        _data.put("Payment Declined", "交易失敗");

        _data.put("RESCAN", "重新掃描");
        _data.put("Transcation Alert", "交易提示");
        _data.put("dismiss", "關閉");
        _data.put("Error", "錯誤");
        _data.put("Enter all login informations", "請輸入所有登入資料");
        _data.put("Invalid Login information", "資料不正確，請重新輸入");
        _data.put("OK", "確定");

        _data.put("Charge","確認付款");
        // This key is already in the base table with the identical value, so this put replaces it
        // without changing the result.
        _data.put("Alipay","支付寶");

        _data.put("Help","小幫手");
        _data.put("FAQ","FAQ");
        _data.put("Announcements", "最新資訊");
        _data.put("About","關於我們");
        _data.put("Legal","法律條文");
        _data.put("Support","支援");
        _data.put("Edit Account","更改密碼");
        
        // This key differs from the base table's Change password only in letter case, so both stay
        // in the map as separate entries with the same value.
        _data.put("Change Password","更改密碼");
        _data.put("Old Password","請輸入舊密碼");
        _data.put("New Password","請輸入新密碼");
        _data.put("Re-enter Password","請再次輸入新密碼");
        _data.put("Close","關閉");

        _data.put("Terms of Services","服務條款");

        _data.put("Please inform customer to input the password on his/her Alipay App","請提示客人在Alipay App上輸入他的密碼");
        _data.put("Histories","交易紀錄");
        // Returns the combined map, which iterates in sorted key order, not in the order of the
        // put calls.
        return _data;
    }
}
