package com.norraVik.objects.other;

import com.norraVik.misc.InitialLetterUtil;

/**
 * Holds a text with its uppercase initial and its two split parts, for grouping and sorting by
 * initial letter.
 */
public class PinyinSortKey
{
    /**大写首字母 **/
    private char initial;
    /**原字符串 **/
    private String sourceText = "";
    /**显示字符串 **/
    private String displayText = "";
    /**拆分结果第一部分 **/
    private String firstPart ="";
    /**拆分结果第二部分 **/
    private String secondPart ="";

    /**
     * 构造函数
     * @param sourceText 源字串
     * @param displayText 显示字串
     */
    public PinyinSortKey(String sourceText, String displayText)
    {
        this.sourceText = sourceText;
        this.displayText = displayText;
        // getSpellings must return at least two elements, or indexing them throws.
        splitParts();
        this.initial = InitialLetterUtil.getInitialLetter(this.sourceText);
        // Any initial outside 'A' to 'Z', including lowercase letters, becomes '#'.
        if((initial<'A') || ('Z'<initial)) this.initial ='#';
    }

    
    /**
     * 获取起始字母
     * @return 源串的首字母，不在 A-Z 范围内时为 '#'
     */
    public char getInitial()
    {
        return initial;
    }

    
    /**
     * 获取源串
     * @return 源字符串
     */
    public String getSourceText()
    {
        return sourceText;
    }

    
    /**
     * 获取显示字符串
     * @return 显示字符串
     */
    public String getDisplayText()
    {
        return displayText;
    }

    
    /**
     * @return 源字符串拆分后的第一部分
     */
    public String getFirstPart()
    {
        return firstPart;
    }

    
    /**
     * @return 源字符串拆分后的第二部分
     */
    public String getSecondPart()
    {
        return secondPart;
    }


    private void splitParts()
    {
    	String[] parts = InitialLetterUtil.getSpellings(this.sourceText);
    	this.firstPart = parts[0];
    	this.secondPart = parts[1];
    }

}
