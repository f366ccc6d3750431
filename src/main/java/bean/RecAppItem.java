package bean;

/**
 * 推荐app适配器实体类
 *
 */
public class RecAppItem {
	// 应用名称
	public String appName;
	// icon图标地址
	public String appIconUrl;
	// 下载地址
	public String appDownLoadUrl;
}
