package com.huawei.security.validator.util;

/**
 * constant configuration.
 *
 *
 */
public class ValidateConstant {

    /**
     * Private constructor, so this holder of constants cannot be instantiated.
     */
    private ValidateConstant() {

    }

    /**
     * param_validators element name
     */
    public static final String PARAM_VALIDATORS = "param_validators";

    /**
     * param_validator element name
     */
    public static final String PARAM_VALIDATOR = "param_validator";

    /**
     * validator element name
     */
    public static final String VALIDATOR ="validator";

    /**
     * error handler
     */
    public static final String ERROR_HANDLER = "errorHandler";

    /**
     * the parameters is required or not
     */
    public static final String REQUIRED = "required";

    /**
     * url attribute in configuration
     */
    public static final String URL = "url";

    /**
     * fail path
     */
    public static final String FAIL_PATH = "failpath";

    /**
     * parameter name
     */
    public static final String NAME = "name";

    /**
     * rule
     */
    public static final String RULE = "rule";

    /**
     * root
     */
    public static final String ROOT = "root";

    /**
     * case sensitive
     */
    public static final String CASE_SENSITIVE = "caseSensitive";

    /**
     * blacklist check
     */
    public static final String BLACK_LIST_CHECK = "blacklistcheck";

    /**
     * error message
     */
    public static final String ERROR_MESSAGE = "errorMessage";

    /**
     * check class
     */
    public static final String CHECK_CLASS = "checkClass";

    /**
     * error key
     */
    public static final String ERROR_KEY = "errorKey";

    /**
     * empty
     */
    public static final String EMPTY = "empty";

    /**
     * min value
     */
    public static final String MIN_VALUE = "minValue";

    /**
     * max value
     */
    public static final String MAX_VALUE = "maxValue";

    /**
     * min length
     */
    public static final String MIN_LENGTH = "minLength";

    /**
     * max length
     */
    public static final String MAX_LENGTH = "maxLength";

    /**
     * method
     */
    public static final String METHOD = "method";

    /**
     * rule message
     */
    public static final String RULE_MESSAGE = "ruleMessage";

    /**
     * data pattern
     */
    public static final String DATA_PATTERN = "dataPattern";

    /**
     * source data
     */
    public static final String SOURCE = "source";

    /**
     * datasource value
     */
    public static final String DATA_SOURCE_VALUE = "qs";

    /**
     * decode
     */
    public static final String DECODE = "decode";

    /**
     * state code
     */
    public static final String STATE_CODE = "stateCode";

    /**
     * default state code value
     */
    public static final int DEFAULT_STATE_CODE_VALUE = 400;

    /**
     * split char
     */
    public static final String SPILT_CHAR = "@#9#%*@";
    /**
     * allurl check
     */
    public static final String ALL_URL_CHECK = "allUrlCheck";

    /**
     * special user
     */
    public static final String SPECIAL_USER = "specialUser";

    /**
     * parameter validator set
     */
    public static final String PARAMETER_VALIDATOR_SET = "parameter_validator_set";

    /**
     * validator set handler
     */
    public static final String VALIDATOR_SET_HANDLER = "validatorSetHandler";

    /**
     * public validator
     */
    public static final String PUBLIC_VALIDATOR = "publicvalidator";

    /**
     * child parameter node name
     */
    public static final String CHILD_PARAMETER = "child_parameter";

    /**
     * validate common config file path
     */
    public static final String VALIDATE_CONMMON_CONFIG_FILE_PATH = "validate-common-config.xml";

    /**
     * validators
     */
    public static final String VALIDATORS = "validators";

    /**
     * alias tag
     */
    public static final String ALIAS = "alias";

    /**
     * ref tag
     */
    public static final String REF = "ref";

    /**
     * wildcard parameter name
     */
    public static final String WILD_CARD_PARAM_NAME = "wildcard";


    /**
     * intercept-on-failed
    */
    public static final String INTERCEPT_ON_FAILED = "intercept-on-failed";

    /**
     * enable attribute
     */
    public static final String ENABLE = "enable";

    /**
     * exclude url
     */
    public static final String EXCLUDE_URL = "exclude-url";

    /**
     * url pattern
     */
    public static final String URL_PATTERN = "url-pattern";

    /**
     * exclude parameter
     */
    public static final String EXCLUED_PARAMETER = "exclude-parameter";

    /**
     * parameter name
     */
    public static final String PARAMETER_NAME = "parameter-name";

    /**
     * all parameter check
     * allParameterCheck
     */
    public static final String ALL_PARAMETER_CHECK = "allParameterCheck";

    /**
     * form-exclude-parameter
     */
    public static final String FORM_EXCLUDE_PARAMETER = "form-exclude-parameter";

    /**
     * xml-exclude-parameter
     */
    public static final String XML_EXCLUDE_PARAMETER = "xml-exclude-parameter";

    /**
     * request-url
     */
    public static final String REQUEST_URL = "request-url";

    /**
     * json-exclude-parameter
     */
    public static final String JSON_EXCLUDE_PARAMETER = "json-exclude-parameter";

    /**
     * urlpath-exclude-parameter
     */
    public static final String URL_PATH_EXCLUDE_PARAMETER = "urlpath-exclude-parameter";

    /**
     * querystring-exclude-parameter
     */
    public static final String QUERY_STRING_PARAMETER = "querystring-exclude-parameter";

    /**
     * ignore-appname
     */
    public static final String IGNORE_APPNAME = "ignore-appname";

    /**
     * same domain validator attribute-domain
     */
    public static final String SANME_DOMAIN_VALIDATOR_ATTR_DOMAIN = "domain";

    /**
     * Xml entity settings set
     */
    public static final String XML_ENTITY_SET = "xml-entity";

    /**
     * xml entity setting value: reject
     */
    public static final String XML_ENTITY_THROW_EXCEPTION = "reject";

    /**
     * xml entity setting value: permit
     */
    public static final String XML_ENTITY_IGNORE = "permit";

    /**
     * include element
     */
    public static final String COMMON_FILE_INCLUDE_NODE = "include";

    /**
     * file attribute of the include element
     */
    public static final String COMMON_FILE_INCLUDE_NODE_ATTRIBUTE = "file";

    /**
     * disabled attribute
     */
    public static final String DISABLED = "disabled";

    /**
     * type attribute
     */
    public static final String TYPE = "type";

    /**
     * check config file
     */
    public static final String CHECK_CONFIG_FILE = "check-config-file";

    /**
     * allow-empty-value
     */
    public static final String ALLOW_EMPTY_VALUE = "allow-empty-value";

    /**
     * parse-empty-map-array
     */
    public static final String PARSE_EMPTY_MAP_ARRAY = "parse-empty-map-array";

    /**
     * validate path name
     */
    public static final String VALIDATE_PATH_NAME = "validate";

    /**
     * validate file prefix
     */
    public static final String VALIDATE_FILE_PREFIX = "validate-rule";

    /**
     * validate template file prefix
     */
    public static final String VALIDATE_TEMPLATE_FILE_PREFIX = "validate-template";

    /**
     * validate error page
     */
    public static final String VALIDATE_ERROR_PAGE = "/validate_error.html";

    /**
     * charSet utf8
     */
    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * alpha validator
     */
    public static final String ALPHA_VALIDATOR = "com.huawei.security.validator.validators.AlphaValidator";

    /**
     * credit card validator
     */
    public static final String CREADITCARD_VALIDATOR = "com.huawei.security.validator.validators.CreditCardValidator";

    /**
     * digits validator
     */
    public static final String DIGITS_VALIDATOR = "com.huawei.security.validator.validators.DigitsValidator";

    /**
     * email validator
     */
    public static final String EAMIL_VALIDATOR = "com.huawei.security.validator.validators.EmailValidator";

    /**
     * Holds the same class name as EAMIL_VALIDATOR, so either constant refers to the same email
     * validator.
     */
    public static final String EMAIL_VALIDATOR = "com.huawei.security.validator.validators.EmailValidator";

    /**
     * ip validator
     */
    public static final String IP_VALIDATOR = "com.huawei.security.validator.validators.IPValidator";

    /**
     * max length
     */
    public static final String MAX_LENGTH_VALIDATOR = "com.huawei.security.validator.validators.MaxLengthValidator";

    /**
     * min length
     */
    public static final String MIN_LENGTH_VALIDATOR = "com.huawei.security.validator.validators.MinLengthValidator";

    /**
     * range length
     */
    public static final String RANGE_LENGTH_VALIDATOR
            = "com.huawei.security.validator.validators.RangeLengthValidator";

    /**
     * max
     */
    public static final String MAX_VALIDATOR = "com.huawei.security.validator.validators.MaxValidator";

    /**
     * min
     */
    public static final String MIN_VALIDATOR = "com.huawei.security.validator.validators.MinValidator";

    /**
     * range
     */
    public static final String RANGE_VALIDATOR = "com.huawei.security.validator.validators.RangeValidator";

    /**
     * regexp
     */
    public static final String REGEXP_VALIDATOR = "com.huawei.security.validator.validators.RegExpValidator";

    /**
     * empty
     */
    public static final String EMPTY_VALEDATOR = "com.huawei.security.validator.validators.EmptyValidator";

    /**
     * passwd complex
     */
    public static final String PASSWORD_COMPLEX_VALIDATOR
            = "com.huawei.security.validator.validators.PasswdComplexValidator";

    /**
     * sql attack
     */
    public static final String SQL_ATTACK_VALIDATOR = "com.huawei.security.validator.validators.SQLValidator";

    /**
     * xss attack
     */
    public static final String XSS_ATTACK_VALIDATOR = "com.huawei.security.validator.validators.XSSValidator";

    /**
     * character white
     */
    public static final String CHARACTER_WHITE_VALIDATOR
            = "com.huawei.security.validator.validators.CharacterWhiteValidator";

    /**
     * black validator
     */
    public static final String BLACK_VALIDATOR = "com.huawei.security.validator.validators.BlackValidator";

    /**
     * same domain validator
     */
    public static final String SAME_DOMAIN_VALIDATOR = "com.huawei.security.validator.validators.SameDomainValidator";

    /**
     * injection Attack Validator
     */
    public static final String INJECTION_ATTACK_VALIDATOR
            = "com.huawei.security.validator.validators.InjectionAttackValidator";

    /**
     * xml type
     */
    public static final String XML_TYPE = "xml";

    /**
     * json type
     */
    public static final String JSON_TYPE = "json";

    /**
     * form type
     */
    public static final String FORM_TYPE = "form";

    /**
     * DOCTYPE-entity entity keys collection param name
     */
    public static final String DOCTYPE_ENTITY_VALIDATE_PARAMNAME = "DOCTYPE-ENTITY-VALIDATE";

    /**
     * validate file path
     */
    public static final String CONFIG_VALIDATE_FILE_PATH = "validateFilePath";

    /**
     * folder separator
     */
    public static final String FOLDER_SEPARATOR = "/";

    /**
     * json nesting level key
     */
    public static final String JSON_KEY_NESTING_LEVEL = "nesting-level";

    /**
     * json max level value
     */
    public static final String JSON_MAX_LEVEL = "maxlevel";

    /**
     * classpath config file
     */
    public static final String CLASS_PATH_CONFIG_FILE = "classpath:";

    /**
     * validate path
     */
    public static final String VALIDATE_PATH_PREFIX = "validate";

    /**
     * checkInputStream
     */
    public static final String CHECK_INPUT_STREAM = "inputstream";

    /**
     * checkInputStream`maxsize
     */
    public static final String INPUT_STREAM_MAX_SIZE = "maxsize";

    /**
     * init-param`validateFilePath
     */
    public static final String INIT_PARAM_VALIDATE_FILE_PATH = "validateFilePath";

    /**
     * init-param loadFileMethod
     */
    public static final String INIT_PARAM_VALIDATE_LOAD_FILE_METHOD = "loadFileMethod";

    /**
     * init-param jsonLib
     */
    public static final String INIT_PARAM_VALIDATE_PARSE_JSON = "jsonLib";

    /**
     * propertiesFilepath
     */
    public static final String INIT_PARAM_VALIDATE_PROPERTIES_FILE_PATH = "propertiesFilePath";

    /**
     * conversion form
     */
    public static final String XML_OR_JSON_CONVERSION_FORM = "conversionform";

    /**
     * xml conversion form
     */
    public static final String XML_CONVERSION_FORM = "xml_conversion_form";

    /**
     * jsonConversionForm
     */
    public static final String JSON_CONVERSION_FORM = "json_conversion_form";

    /**
     * the max array size
     */
    public static final String MAX_ARRAY_SIZE = "maxArraySize";

    /**
     * limit the array size
     */
    public static final String LIMIT_ARRAY_SIZE = "limit-array-size";

    /**
     * internationalization
     */
    public static final String I18N = "i18n";

    /**
     * json-parser
     */
    public static final String JSON_PARSER = "json-parser";

    /**
     * i18n base name
     */
    public static final String BASE_NAME = "baseName";

    /**
     * parameter namePrefix
     */
    public static final String PARAM_NAME_PREFIX = "parameterNamePrefix";

    /**
     * parameter template
     */
    public static final String PARAM_TEMPLATE = "parameter_template";

    /**
     * parameter element name
     */
    public static final String PARAMETER = "parameter";

    /**
     * stringBuffer or String builder initialize capacity
     */
    public static final int STRING_BUFFER_OR_BUILD_INITIAL_CAPACITY = 16;

    /**
     * map or set initial capacity
     */
    public static final int SET_OR_MAP_INITIAL_CAPACITY = 16;

    /**
     * list initial capacity
     */
    public static final int LIST_INITIAL_CAPACITY = 10;
}
