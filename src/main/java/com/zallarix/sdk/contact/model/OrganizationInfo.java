/*
 * Holds one organization entry of a contact (job title, department, company, address and web
 * address) and builds it from a JSON object whose "pct_" keys are each optional. parseJson trims
 * every value it finds, cuts it to that field's limit and creates the object only when the first
 * such key turns up, so a JSON object with none of the five keys gives null. isEmpty then tells
 * callers whether any of the five text fields carries text. The two search keys are not set by the
 * constructors or parseJson, and isEmpty ignores them.
 */
package com.zallarix.sdk.contact.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织信息
 */
public class OrganizationInfo extends BaseModel {
  private static final long serialVersionUID = -1642159862142363672L;
  private String title; //title as job title
  private String department;
  private String company;
  private String address;
  private String url;
  private String searchKey1;
  private String searchKey2;
  
  /**
   * Limits are counted in Java chars, since parseJson cuts with substring, and apply after
   * trimming.
   */
  public static final int TITLE_LIMIT = 300;
  public static final int DEP_LIMTI = 300;
  public static final int COM_LIMIT = 300;
  public static final int ADDR_LIMIT = 500;
  public static final int WEB_LIMIT = 500;

  /**
   * The id goes to BaseModel; the other constructors pass 0 for it.
   */
  public OrganizationInfo(long id, String title, String department, String company, String address,
      String url) {
    super(id);
    this.title = title;
    this.department = department;
    this.company = company;
    this.address = address;
    this.url = url;
  }

  public OrganizationInfo(String title, String department, String company, String address,
      String url) {
    this(0, title, department, company, address, url);
  }

  public OrganizationInfo() {
    this(null, null, null, null, null);
  }

  /**
   * 从json中解析得到OrganizationInfo类型
   */
  public static OrganizationInfo parseJson(JSONObject jsonObject) throws JSONException
  {
	  // Stays null until one of the five keys is found, so the caller must check for null before
	  // use.
	  OrganizationInfo orj = null;
	  if(jsonObject.has("pct_company"))
	  {
		  String company = jsonObject.getString("pct_company");
          // Trimming comes before the length check, so surrounding blanks never count: a 305-char
          // company with two leading spaces becomes 303 chars and is then cut to its first 300.
          company = company == null?company:company.trim();
          if(company != null && company.length() > COM_LIMIT)
          {
        	  company = company.substring(0, COM_LIMIT);
          }
          
    	  // The first key found creates the object; every later branch checks for null and reuses
    	  // it, so at most one instance is built.
    	  orj = new OrganizationInfo();
          orj.setCompany(company);
	  }
	  if(jsonObject.has("pct_web"))
	  {
		  String web = jsonObject.getString("pct_web");
		  web = web == null?web:web.trim();
          if(web != null && web.length() > WEB_LIMIT)
          {
        	  web = web.substring(0, WEB_LIMIT);
          }
          if(orj == null)
          {
        	  orj = new OrganizationInfo();
          }
          orj.setUrl(web);
	  }
	  if(jsonObject.has("pct_addr"))
	  {
		  String address = jsonObject.getString("pct_addr");
          address = address == null?address:address.trim();
          if(address != null && address.length() > ADDR_LIMIT)
          {
        	  address = address.substring(0, ADDR_LIMIT);
          }
          if(orj == null)
          {
        	  orj = new OrganizationInfo();
          }
          orj.setAddress(address);
	  }
	  if(jsonObject.has("pct_job"))
	  {
		  String title = jsonObject.getString("pct_job");
		  title = title == null?title:title.trim();
          if(title != null && title.length() > TITLE_LIMIT)
          {
        	  title = title.substring(0, TITLE_LIMIT);
          }
          if(orj == null)
          {
        	  orj = new OrganizationInfo();
          }
          orj.setTitle(title);
	  }
	  if(jsonObject.has("pct_dept"))
	  {
		  String department = jsonObject.getString("pct_dept");
          department = department == null?department:department.trim();
          if(department != null && department.length() > DEP_LIMTI)
          {
        	  department = department.substring(0, DEP_LIMTI);
          }
          if(orj == null)
          {
        	  orj = new OrganizationInfo();
          }
          orj.setDepartment(department);
	  }
	  // A non-null result can still be empty: "pct_company":"   " trims to "" and yields an object
	  // whose isEmpty returns true.
	  return orj;
  }
  
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDepartment() {
    return department;
  }

  public void setDepartment(String department) {
    this.department = department;
  }

  public String getCompany() {
    return company;
  }

  public void setCompany(String company) {
    this.company = company;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getSearchKey1() {
      return searchKey1;
  }

  public void setSearchKey1(String searchKey1) {
      this.searchKey1 = searchKey1;
  }
  
  public String getSearchKey2() {
      return searchKey2;
  }

  public void setSearchKey2(String searchKey2) {
      this.searchKey2 = searchKey2;
  }

  /**
   * TextUtils.isEmpty treats null and "" alike, so fields left null by the no-argument constructor
   * count as empty.
   */
  public boolean isEmpty() {
    return TextUtils.isEmpty(title) && TextUtils.isEmpty(department)
          && TextUtils.isEmpty(company) && TextUtils.isEmpty(address)
          && TextUtils.isEmpty(url);
  }
}
