/*
 * Loads validation rules from XML files inside a zip archive found as a classpath resource.
 * loadConfigFile resets the shared rule map and makes three passes in order: common config, then
 * templates, then rule files. Each pass reopens the resource as a ZipInputStream and walks its
 * entries in stream order. A matching entry is read to its end as UTF-8 text, parsed again with
 * WSFSaxRead, and passed to the inherited parse method; every entry is closed before the next is
 * fetched. Read or parse errors end the load as a ValidateException.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.Resources;
import com.huawei.security.validator.util.ValidateConstant;
import com.huawei.security.validator.util.WSFSaxRead;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.LineIterator;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;

/**
 * 此类读取归档为 Zip 文件里面的规则文件,读取文件,并赋值给validateParamMap
 */
public class ClassLoadZipConfigFile extends AbstractRuleFileLoad {
    private static final int VALIDATE_PARAM_MAP_SIZE = 128;

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Resource name used when no path is configured.
     */
    private static final String DEFAULT_PATH = "validate.zip";

    private static final Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * 初始化读取 Zip 文件中配置的规则文件并读取文件
     *
     * @throws ValidateException 校验异常
     */
    @Override
    public void loadConfigFile() throws ValidateException {
        // path is inherited, so the default written here stays for later calls.
        if (EmptyUtils.isEmpty(path)) {
            path = DEFAULT_PATH;
            LOG.info("[WSF-ParamValidate] The config path is null, use default: {}.", DEFAULT_PATH);
        }

        // Dropping the old map before parsing means rules from an earlier load are not kept.
        validateParamMap = new HashMap<>(VALIDATE_PARAM_MAP_SIZE);
        parseCommonConfig();
        parseValidateTemplate();
        parseValidateRule();
    }

    /**
     * 解析并加载通用配置文件
     *
     * @throws ValidateException 解析异常
     */
    private void parseCommonConfig() throws ValidateException {
        // Each pass opens its own stream because a ZipInputStream can only move forward, so the
        // archive is read three times.
        try (InputStream in = Resources.getResourceAsStream(path);
                ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry zipEntry = null;
            while ((zipEntry = zin.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                // Matches by suffix in any folder of the archive; names with this ending in
                // several folders are all parsed.
                if (!zipEntry.isDirectory() && entryName != null && entryName.endsWith("validate-common-config.xml")) {
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-common-config.xml.");
                    Document document = readDocument(zin);
                    // "conf/validate-common-config.xml" yields the base "classpath:conf"; a
                    // top-level entry yields "classpath:".
                    parseCommonConfigXML(document, "classpath:" + FilenameUtils.getPathNoEndSeparator(entryName));
                    LOG.debug("[WSF-ParamValidate] End parse validate-common-config.xml.");
                }
                // Skips any unread bytes of the entry so that getNextEntry starts at the next
                // header.
                zin.closeEntry();
            }
        } catch (DocumentException | IOException e) {
            throw new ValidateException("Can't find or parse validate-common-config.xml in zip.", e);
        }
    }

    /**
     * 解析并加载参数模板配置文件
     *
     * @throws ValidateException 解析异常
     */
    private void parseValidateTemplate() throws ValidateException {
        try (InputStream in = Resources.getResourceAsStream(path);
                ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry zipEntry = null;
            while ((zipEntry = zin.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                if (!zipEntry.isDirectory() && entryName != null && checkTemplatePrefixAndSuffix(entryName)) {
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-template: {}.", entryName);
                    Document document = readDocument(zin);
                    parseParamTemplate(document.getRootElement());
                    LOG.debug("[WSF-ParamValidate] End parse validate-template: {}.", entryName);
                }
                zin.closeEntry();
            }
        } catch (DocumentException | IOException e) {
            throw new ValidateException("Can't find or parse the validate-template file in zip.", e);
        }
    }

    /**
     * 解析并加载校验规则配置文件
     *
     * @throws ValidateException 解析异常
     */
    private void parseValidateRule() throws ValidateException {
        try (InputStream in = Resources.getResourceAsStream(path);
                ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry zipEntry = null;
            while ((zipEntry = zin.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                if (!zipEntry.isDirectory() && entryName != null && checkFilePrefixAndSuffix(entryName)) {
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-rule: {}.", entryName);
                    Document document = readDocument(zin);
                    addParamValidators(document.getRootElement());
                    LOG.debug("[WSF-ParamValidate] End parse validate-rule: {}.", entryName);
                }
                zin.closeEntry();
            }
        } catch (DocumentException | IOException e) {
            throw new ValidateException("Can't find or parse the validate-rule file in zip.", e);
        }
    }

    /**
     * 从zip中读取配置Document
     *
     * @param zin zin
     * @return Document
     * @throws IOException       IO异常
     * @throws DocumentException 解析异常
     */
    private Document readDocument(ZipInputStream zin) throws IOException, DocumentException {
        StringBuilder sb = new StringBuilder(ValidateConstant.STRING_BUFFER_OR_BUILD_INITIAL_CAPACITY);

        // The reader is never closed, because closing it would close zin and end the pass. It
        // stops at the end of the current entry, since ZipInputStream reports end of stream there.
        BufferedReader reader = new BufferedReader(new InputStreamReader(zin, CHARSET));
        LineIterator lineIte = new LineIterator(reader);
        while (lineIte.hasNext()) {
            // Lines are joined with nothing between them, so "<a>x\ny</a>" is parsed as
            // "<a>xy</a>", and a tag split across lines loses the whitespace between its parts.
            sb.append(lineIte.next());
        }

        // The text is turned back into UTF-8 bytes and read through a fresh reader, so the parser
        // never touches the zip stream itself.
        byte [] content = sb.toString().getBytes(CHARSET);
        InputStreamReader in = new InputStreamReader(new ByteArrayInputStream(content), CHARSET);
        SAXReader wsfReader = new WSFSaxRead();
        return wsfReader.read(in);
    }
}
