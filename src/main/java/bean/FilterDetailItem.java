package bean;

/**
 * 筛选条件详细列表
 */
public class FilterDetailItem {
    // 是否展开
    public boolean isOpen = true;
    // id
    public String id;
    // 内容
    public String content;
    // 标题
    public String title;
    // 等级，用于判断对应那个二级条件下面的栏目
    public int level;
}
