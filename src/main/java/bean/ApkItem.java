/*
 * Data holder for an installable package's version code, in one public field.
 */
package bean;

/**
 * 安装包信息
 */
public class ApkItem {
	public int versionCode;
}
