package atg.repository.search.indexing;

import atg.repository.search.indexing.specifier.PropertyTypeEnum;

/**
 * This interface defines various property types using
 * {@link PropertyTypeEnum} as well as output property names that can be used
 * to include item related information or site info.
 * 
 */
public interface IndexingConstants
{
	/**
	 * Interface fields are implicitly public static final, so implementing classes can use these
	 * constants unqualified.
	 */
	public static final String CLASS_VERSION =
			"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/IndexingConstants.java#4 $$Change: 1179550 $";

	/**
	 * Key of the formatter used when no more specific key applies.
	 */
	public static final String DEFAULT_FORMATTER_KEY = ".";

	//
	// Property Types
	//
	/** Property Type - Unknown */
	public static final PropertyTypeEnum PROP_TYPE_UNKNOWN = PropertyTypeEnum.UNKNOWN;

	/** Property Type - Boolean */
	public static final PropertyTypeEnum PROP_TYPE_BOOLEAN = PropertyTypeEnum.BOOLEAN;

	/** Property Type - Date */
	public static final PropertyTypeEnum PROP_TYPE_DATE = PropertyTypeEnum.DATE;

	/** Property Type - Enum */
	public static final PropertyTypeEnum PROP_TYPE_ENUM = PropertyTypeEnum.ENUM;

	/** Property Type - Float */
	public static final PropertyTypeEnum PROP_TYPE_FLOAT = PropertyTypeEnum.FLOAT;

	/** Property Type - Integer */
	public static final PropertyTypeEnum PROP_TYPE_INTEGER = PropertyTypeEnum.INTEGER;

	/** Property Type - String */
	public static final PropertyTypeEnum PROP_TYPE_STRING = PropertyTypeEnum.STRING;

	/** Property Type - Text */
	public static final PropertyTypeEnum PROP_TYPE_TEXT = PropertyTypeEnum.TEXT;

	//
	// Property Names
	//
	/** Base URL context (.$baseUrl) */
	public static final String BASE_URL_OUTPUT_PROPERTY_NAME = "$baseUrl";

	/** Item URL (.$url) */
	public static final String URL_OUTPUT_PROPERTY_NAME = "$url";

	/** Document Id (.$docId) */
	public static final String DOCUMENT_ID_OUTPUT_PROPERTY_NAME = "$docId";

	/** Context (.$context) */
	public static final String CONTEXT_OUTPUT_PROPERTY_NAME = "$context";

	/** Site (.$siteId) */
	public static final String SITE_CONTEXT_PROPERTY_NAME = "$siteId";

	/** Item Descriptor */
	public static final String ITEM_DESCRIPTOR_OUTPUT_PROPERTY_NAME = "$itemDescriptor.itemDescriptorName";

	/** Repository */
	public static final String REPOSITORY_NAME_OUTPUT_PROPERTY_NAME = "$repository.repositoryName";

	/** Site Context Variant Name */
	public static final String SITE_CONTEXT_ATTRIBUTE_NAME = "atg.siteVariantProdcer.siteValue";

	/** Grouping Context Variant Name */
	public static final String GROUPING_CONTEXT_ATTRIBUTE_NAME = "atg.groupingVariantProducer.groupingValue";

	/**
	 * Context attribute names are plain string keys. Writers and readers must use the same
	 * constant, and changing a value breaks lookups under the old name.
	 */
	public static final String DELETED_ITEM_CONTEXT_ATTRIBUTE_NAME = "atg.repository.search.indexing.deletedItemAttrName";

	/**
	 * Same rule: this string must match wherever the current application key is stored or read.
	 */
	public static final String CURRENT_APPLICATION_KEY_CONTEXT_ATTRIBUTE_NAME = "atg.indexing.currentApplicationKey";
}
