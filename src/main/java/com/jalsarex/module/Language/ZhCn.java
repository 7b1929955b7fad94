/*
 * Gives the simplified Chinese display strings for English keys. _data starts from the map that
 * _base builds and adds more entries, and the Language constructor keeps the result for translate.
 * Lookups match keys exactly, so callers must pass the same English text, including case and
 * punctuation; unknown keys fall back to the English input.
 */
package com.jalsarex.module.Language;

import java.util.TreeMap;

public class ZhCn extends Language {
    /**
     * A fresh map on each call, so _data can add to it without touching any other copy.
     */
    protected TreeMap<String, String> _base() {
        TreeMap<String, String> _basic = new TreeMap<String, String>();
        // Every value in both methods is a non-empty string, so each entry is used; an empty value
        // would make translate fall back to the key.
        _basic.put("Success", "成功");
        _basic.put("Fail", "失败");
        _basic.put("Login fail", "登入失败");
        _basic.put("Loading", "载入中");
        // translate returns the value with the placeholder still in it, so formatting must come
        // after translation, since only the unformatted pattern matches the key.
        _basic.put("Please input %s", "请输入 %s");
        _basic.put("Cashier", "收款台");
        _basic.put("Network Connection Fail", "网络连接错误");
        _basic.put("Please check your network connection", "请检查网络是否正常");
        _basic.put("Please try again", "请再试一次");
        _basic.put("Change password", "更改密码");
        _basic.put("Current password", "现在密码");
        _basic.put("New password", "新密码");
        _basic.put("Confirm password", "确认密码");
        _basic.put("Print", "列印收据");
        _basic.put("Please select language", "请选择语言");
        _basic.put("Refund", "退款");
        _basic.put("Agree", "同意");
        _basic.put("Disagree", "不同意");
        _basic.put("Reference", "订单号码");
        _basic.put("Payment Amount", "订单金额");
        _basic.put("Payment Status", "订单状态");
        _basic.put("Payment Time", "交易时间");
        _basic.put("Created Time", "创建时间");
        _basic.put("Completed Time", "完成时间");
        _basic.put("Please input all information", "请输入所有信息");
        _basic.put("Password Strength too weak, suggested at least 8 characters.", "密码强度太弱，建议至少8个字符。");
        _basic.put("Passwords do not match. Please re-enter the same password.", "密码不匹配，请重新输入相同的密码。");
        _basic.put("Alipay hotline", "支付宝客户热线");
        _basic.put("PA Pay App technical hotline", "PA Pay App 技术支援热线");
        _basic.put("Incorrect Password", "密码错误");
        _basic.put("Invalid Credential", "无效的凭证");
        _basic.put("Thank for your patronage", "多谢惠顾");
        _basic.put("Merchant Name", "商户名称");
        _basic.put("View Promotions", "最新推广资讯");
        _basic.put("Alipay", "支付宝");
        // A value equal to its key still counts as a hit, and translate returns the same text
        // either way.
        _basic.put("Paypal", "Paypal");
        _basic.put("Credit Card", "信用卡");

        _basic.put("Retry", "重试");
        _basic.put("Transaction Query", "订单查询");
        _basic.put("Please try again after %d seconds", "请在%d秒后再尝试");
        _basic.put("Unknown Error", "未知错误");
        _basic.put("Please check the History", "请先到 [交易记录] 确认订单");
        _basic.put("Refund Success", "退款成功");
        _basic.put("Refund Processing", "退款处理中");
        _basic.put("Refund Declined", "退款失败");
        _basic.put("check status after %d seconds", "%d秒后将会检查订单状态");
        _basic.put("No Available Channel", "支付通道不可用");
        _basic.put("Incorrect Signature", "签名不正确");
        _basic.put("Currency Not Support", "货币不支持");
        _basic.put("Barcode type not supported.", "条码类型不支持");
        _basic.put("Exceeded amount limit", "超出金额限制");
        _basic.put("WeChat Pay", "微信支付");

        _basic.put("Payment Method", "支付方式");
        _basic.put("Payment Setting", "支付设定");
        _basic.put("Reprint", "复印");
        _basic.put("Reset Payment Amount", "重置付款金额");
        _basic.put("Device", "设备");
        _basic.put("Device Information", "设备资讯");

        _basic.put("Auto print receipt", "自动列印收据");
        _basic.put("Remark", "备注");
        _basic.put("Input remark", "输入备注");
        _basic.put("QR Code", "收款二维码");
        _basic.put("Please enable Telephone permission", "请开启电话权限");
        // A key can be a whole sentence; its arrows, spaces and parentheses must all match for a
        // lookup to hit.
        _basic.put("Settings -> Apps -> TELSANIX -> Permissions -> (turn on Telephone permission)", "设定 -> 应用程式 -> TELSANIX -> 权限 -> (开启电话权限)");
        _basic.put("Please enable Camera permission", "请开启相机权限");
        _basic.put("Settings -> Apps -> TELSANIX -> Permissions -> (turn on Camera permission)", "设定 -> 应用程式 -> TELSANIX -> 权限 -> (开启相机权限)");

        _basic.put("Merchant Platform", "商户平台");
        _basic.put("UnionPay", "银联");

        _basic.put("Surcharge", "附加费");
        _basic.put("Setting", "设定");
        _basic.put("Surcharge Setting", "附加费设定");
        _basic.put("QR code payment", "二维码付款");
        _basic.put("Total", "合计");
        _basic.put("Processing", "处理中");
        _basic.put("Pending", "等待中");
        _basic.put("Save", "储存");
        // This value is the same one "Back" gets in _data, so the two keys render identically.
        _basic.put("Cancel", "返回");

        _basic.put("Enter the amount", "请输入金额");
        _basic.put("Next", "下一步");
        _basic.put("Generate QR code", "生成二维码");

        return _basic;
    }

    @Override
    protected TreeMap<String, String> _data() {
        // Starts from _base's entries; any put below with an existing key replaces that value.
        TreeMap<String, String> _data = _base();
        _data.put("Login", "登入");
        _data.put("Password", "密码");
        _data.put("Terminal ID", "终端机号码");
        _data.put("Merchant ID", "商户号码");

        _data.put("Home", "主页");
        _data.put("Reports", "交易报告");
        _data.put("History", "交易纪录");
        // "History", "Transactions" and "Histories" map to one value, so different English labels
        // show the same text.
        _data.put("Transactions", "交易纪录");
        _data.put("Settings", "设定");

        _data.put("Terminal: %s", "终端机: %s");
        // A lookup hits only with the key spelled exactly as written here.
        _data.put("Today's Transcation", "今日交易总额");
        _data.put("Open QR Code", "开启商户二维码");
        _data.put("Report", "报告");
        _data.put("Account", "账户选择");
        _data.put("Your pervious use location", "上一次使用位置");
        _data.put("Logout", "登出");
        _data.put("Check Out", "结帐");
        _data.put("NO TRANSCATION", "未有交易纪录");
        _data.put("Align QR code within the image to scan", "请对准扫描商户的二维码");

        _data.put("Scan QRcode", "扫描二维码");
        _data.put("Back", "返回");

        _data.put("Payment Received", "交易成功");
        _data.put("Done", "完成");

        _data.put("Payment Processing", "交易处理中");
        _data.put("Buyer inputs password", "顾客请输入密码");
        _data.put("Retry and Close", "继续");

        _data.put("Payment Declined", "交易失败");
        _data.put("RESCAN", "重新扫描");

        _data.put("Transcation Alert", "交易提示");
        _data.put("dismiss", "关闭");
        _data.put("Error", "错误");
        _data.put("Enter all login informations", "请输入所有登入资料");
        _data.put("Invalid Login information", "资料不正确，请重新输入");
        _data.put("OK", "确定");

        _data.put("Charge", "确认付款");
        // This key already came from _base with the same value, so this put leaves the map
        // unchanged.
        _data.put("Alipay", "支付宝");

        _data.put("Help", "小帮手");
        _data.put("FAQ", "FAQ");
        _data.put("Announcements", "最新资讯");
        _data.put("About", "关于我们");
        _data.put("Legal", "法律条文");
        _data.put("Support", "支援");

        // This key and "Change Password" below share one value; _base's "Change password" differs
        // from the latter only in case, so all three are separate keys.
        _data.put("Edit Account", "更改密码");
        _data.put("Change Password", "更改密码");
        _data.put("Old Password", "请输入旧密码");
        // Differs only in case from _base's "New password", which has another value, so the two
        // spellings translate differently.
        _data.put("New Password", "请输入新密码");
        _data.put("Re-enter Password", "请再次输入新密码");
        _data.put("Close", "关闭");

        _data.put("Terms of Services", "服务条款");

        _data.put("Please inform customer to input the password on his/her Alipay App", "请提示客人在Alipay App上输入他的密码");
        _data.put("Histories", "交易纪录");

        return _data;
    }
}
