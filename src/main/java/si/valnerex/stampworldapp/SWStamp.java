/*
 * Holds the settings of one stamp as plain mutable properties: maker, body, shape, colours, image
 * and file names, service, price and delivery figures with their units, plus search scope,
 * country, group, a debug flag and the server base URL. Only get and set pairs work on these
 * values, so any value can be overwritten at any time and no field is checked against another.
 * Strings left unset stay null and ints stay zero, except where the constructor or a field
 * initializer gives a start value.
 */
package si.valnerex.stampworldapp;

public class SWStamp {

	private String sManufacturer;
	private String sImage;
	private String sBody;
	private String sShape;
	private String sBodyColor;
	private String sInkColor;
	private int nCount;
	private String sFileName;
	private String sService;
	private int nPrice;
	private int nDelivery;
	private int nDeliveryLocal;
	private int nDeliveryGlobal;
	private String sPriceUnit;
	private String sDeliveryUnit;
	private int nSelected;
	/**
	 * Boxed Boolean, so it holds null if a caller sets null; the constructor starts it at true.
	 */
	private Boolean bEnabled;
	/**
	 * Starts false, so a search is not global until setGlobalSearch changes it.
	 */
	private Boolean bGlobalSearch = false;
	private String sSearchISO;
	private String sCountryISO;
	private String sGroup;
	private Boolean bDbg = false;
	/**
	 * The default ends in a slash, so a path appended to it needs no separator.
	 */
	private String sServerURL = "http://www.sample-server.example/";
	
	public String getServerURL() {
		return sServerURL;
	}
	public void setServerURL(String url) {
		this.sServerURL = url;
	}	

	public String getGroup() {
		return sGroup;
	}
	public void setGroup(String sGroup) {
		this.sGroup = sGroup;
	}	
	public Boolean getGlobalSearch() {
		return bGlobalSearch;
	}	
	public void setDbg(Boolean bDbg) {
		this.bDbg = bDbg;
	}	
	public Boolean getDbg() {
		return bDbg;
	}	
	
	public void setGlobalSearch(Boolean bGlobalSearch) {
		this.bGlobalSearch = bGlobalSearch;
	}
	public String getCountryISO() {
		return sCountryISO;
	}	
	public void setCountryISO(String sCountryISO) {
		this.sCountryISO = sCountryISO;
	}
	public String getSearchISO() {
		return sSearchISO;
	}	
	public void setSearchISO(String sSearchISO) {
		this.sSearchISO = sSearchISO;
	}
	
	
	public String getManufacturer() {
		return sManufacturer;
	}
	public void setManufacturer(String sManufacturer) {
		this.sManufacturer = sManufacturer;
	}
	public String getImage() {
		return sImage;
	}
	public void setImage(String sImage) {
		this.sImage = sImage;
	}
	public String getBody() {
		return sBody;
	}
	public void setBody(String sBody) {
		this.sBody = sBody;
	}
	public String getShape() {
		return sShape;
	}
	public void setShape(String sShape) {
		this.sShape = sShape;
	}
	public String getBodyColor() {
		return sBodyColor;
	}
	public void setBodyColor(String sBodyColor) {
		this.sBodyColor = sBodyColor;
	}
	public String getInkColor() {
		return sInkColor;
	}
	public void setInkColor(String sInkColor) {
		this.sInkColor = sInkColor;
	}
	public int getCount() {
		return nCount;
	}
	public void setCount(int nCount) {
		this.nCount = nCount;
	}
	public String getFileName() {
		return sFileName;
	}
	public void setFileName(String sFileName) {
		this.sFileName = sFileName;
	}
	public String getService() {
		return sService;
	}
	public void setService(String sService) {
		this.sService = sService;
	}
	public int getPrice() {
		return nPrice;
	}
	public void setPrice(int nPrice) {
		this.nPrice = nPrice;
	}
	public int getDelivery() {
		return nDelivery;
	}
	public void setDelivery(int nDelivery) {
		this.nDelivery = nDelivery;
	}
	public int getDeliveryLocal() {
		return nDeliveryLocal;
	}
	public void setDeliveryLocal(int nDeliveryLocal) {
		this.nDeliveryLocal = nDeliveryLocal;
	}
	public int getDeliveryGlobal() {
		return nDeliveryGlobal;
	}
	public void setDeliveryGlobal(int nDeliveryGlobal) {
		this.nDeliveryGlobal = nDeliveryGlobal;
	}
	public String getPriceUnit() {
		return sPriceUnit;
	}
	public void setPriceUnit(String sPriceUnit) {
		this.sPriceUnit = sPriceUnit;
	}
	public String getDeliveryUnit() {
		return sDeliveryUnit;
	}
	public void setDeliveryUnit(String sDeliveryUnit) {
		this.sDeliveryUnit = sDeliveryUnit;
	}
	public int getSelected() {
		return nSelected;
	}
	public void setSelected(int nSelected) {
		this.nSelected = nSelected;
	}
	public Boolean getEnabled() {
		return bEnabled;
	}
	public void setEnabled(Boolean bEnabled) {
		this.bEnabled = bEnabled;
	}


	/**
	 * Gives the country code an empty string rather than null, the group the code "REG", enabled
	 * true and count zero; every other string stays null, and global search and debug keep their
	 * false initial values.
	 */
	public SWStamp() {
		super();
		this.sCountryISO = "";
		this.sGroup = "REG";
		this.bEnabled = true;
		this.nCount = 0;
	}
	
	
	
}
