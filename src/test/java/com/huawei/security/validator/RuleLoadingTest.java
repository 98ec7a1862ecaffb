/*
 * Starts filters whose rules come from the web application folder, from a zip or a jar put on the
 * thread's context class loader, and from a bad rule file written into a temporary folder. Each
 * test then checks which requests pass. The archive helper packs the archive case's rule files
 * under validate/ and swaps the context class loader only while init runs. The requests that later
 * pass show that the rules are kept after init.
 */
package com.huawei.security.validator;

import static com.huawei.security.validator.FilterTestSupport.WEBAPP;
import static com.huawei.security.validator.FilterTestSupport.passes;
import static com.huawei.security.validator.FilterTestSupport.request;
import static com.huawei.security.validator.FilterTestSupport.start;
import static com.huawei.security.validator.FilterTestSupport.startCase;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.security.validator.filter.ParamCheckFilter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Loading rule files from a folder, a zip and a jar.
 */
class RuleLoadingTest {
    private static final Path ARCHIVE_RULES = Paths.get(WEBAPP, "cases", "archive", "validate");

    @TempDir
    Path tempDir;

    @Test
    void loadsRulesFromTheWebApplicationFolder() throws Exception {
        ParamCheckFilter filter = start();
        assertTrue(passes(filter, request("POST", "/form/submit", "name", "Alice", "home.city", "Paris")));
        assertFalse(passes(filter, request("POST", "/form/submit", "name", "A")));
        assertTrue(passes(filter, request("GET", "/included/page")), "white list of the include file");
        assertFalse(passes(filter, request("GET", "/elsewhere")));
        // startCase resets the cache and loads the archive case's folder, so its URL passes on a
        // newly started filter.
        assertTrue(passes(startCase("archive"), request("GET", "/archive/check", "q", "12")),
            "a filter started again uses the rules it loaded");
    }

    /**
     * Pack the archive case's rule files under validate/, then start the filter with the archive on the class path.
     */
    private ParamCheckFilter startFromArchive(String name, String... initParams) throws Exception {
        // The archive is created under TempDir, which JUnit deletes after the test.
        File archive = tempDir.resolve(name).toFile();
        try (ZipOutputStream out = name.endsWith(".jar") ? new JarOutputStream(Files.newOutputStream(archive.toPath()))
            : new ZipOutputStream(Files.newOutputStream(archive.toPath()))) {
            // Only the direct files of the rule folder are packed, each under validate/ with its
            // plain name, after an entry for the directory itself.
            out.putNextEntry(new ZipEntry("validate/"));
            for (File file : ARCHIVE_RULES.toFile().listFiles()) {
                out.putNextEntry(new ZipEntry("validate/" + file.getName()));
                copy(file.toPath(), out);
            }
        }
        // A jar is itself a class path entry. For a zip the root is its parent folder, so
        // validateFilePath names rules.zip relative to that root.
        URL classPath = (name.endsWith(".jar") ? archive : tempDir.toFile()).toURI().toURL();
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // The previous loader is the parent, so the filter and test classes stay visible. The
        // loader is closed once start returns, and finally restores the old loader even when start
        // throws.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classPath}, previous)) {
            thread.setContextClassLoader(loader);
            return start(initParams);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    private static void copy(Path file, OutputStream out) throws IOException {
        // Writes the file into the current entry; the next putNextEntry or close ends that entry.
        Files.copy(file, out);
    }

    @Test
    void loadsRulesFromAZipOnTheClassPath() throws Exception {
        ParamCheckFilter filter = startFromArchive("rules.zip", "loadFileMethod", "zip", "validateFilePath",
            "rules.zip");
        assertTrue(passes(filter, request("GET", "/archive/check", "q", "12")));
        assertFalse(passes(filter, request("GET", "/archive/check", "q", "1234")));
        assertFalse(passes(filter, request("GET", "/elsewhere")));
    }

    @Test
    void loadsRulesFromAJarOnTheClassPath() throws Exception {
        ParamCheckFilter filter = startFromArchive("rules.jar", "loadFileMethod", "jar");
        assertTrue(passes(filter, request("GET", "/archive/check", "q", "12")));
        assertFalse(passes(filter, request("GET", "/archive/check", "q", "1234")));
        assertTrue(passes(filter, request("GET", "/open/page")), "the include file is read beside the common file");
        assertFalse(passes(filter, request("GET", "/elsewhere")));
    }

    /**
     * Each string is one rule set the loader must reject: an unknown dataPattern, a rule without
     * method, rules for /a and /a/ whose methods both include GET in different case, a parameter
     * source qs, a validatorSetHandler class that does not exist, and an unclosed element.
     */
    @ParameterizedTest
    @ValueSource(strings = {
        "<param_validator url='/a' method='GET' dataPattern='yaml'/>",
        "<param_validator url='/a' dataPattern='form'/>",
        "<param_validator url='/a' method='GET' dataPattern='form'/>"
            + "<param_validator url='/a/' method='get|POST' dataPattern='form'/>",
        "<param_validator url='/a' method='GET' dataPattern='form'><parameter name='q' source='qs'/></param_validator>",
        "<param_validator url='/a' method='GET' dataPattern='form' validatorSetHandler='com.example.Missing'/>",
        "<param_validator url='/a' method='GET' dataPattern='form'>"
    })
    void aBadRuleFileStopsTheStart(String rules) throws Exception {
        Path folder = Files.createDirectories(tempDir.resolve("validate"));
        Files.write(folder.resolve("validate-rule-bad.xml"),
            ("<param_validators>" + rules + "</param_validators>").getBytes("UTF-8"));
        // validateFilePath is resolved against the web application, so the temporary folder is
        // given as a path relative to WEBAPP.
        String relative = Paths.get(WEBAPP).toAbsolutePath().relativize(tempDir).toString();
        // init reports the bad file as a ServletException, which start passes on.
        assertThrows(ServletException.class, () -> start("validateFilePath", relative));
    }
}
