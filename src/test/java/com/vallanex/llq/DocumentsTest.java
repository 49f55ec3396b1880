/*
 * Checks how MainActivity turns launch intents and later intents into the document map that it
 * answers on the documents channel. The cases cover trimmed shared text, search-only queries,
 * links named by their host, streams copied into the cache and served through the FileProvider,
 * and files filtered by type. Most cases start a fresh activity with one intent and ask
 * getInitialDocument once. The last test shows that intents arriving after Dart has asked are
 * pushed to Dart as openDocument.
 */
package com.vallanex.llq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import io.flutter.plugin.common.MethodCall;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private static final String DOCUMENTS = "com.vallanex.llq/documents";

    /** FileProvider keeps each authority's folders in a static map, but each test has new folders. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // sCache is private to FileProvider, so it is reached by reflection and emptied. A stale
        // entry would map a cache URI to an earlier test's folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static Object initialDocument(Intent intent) {
        return new Dart(Robolectric.buildActivity(MainActivity.class, intent).setup())
                .call(DOCUMENTS, "getInitialDocument", null).await().value;
    }

    private static Intent text(String action, String extra, String text) {
        return new Intent(action).setType("text/plain").putExtra(extra, text);
    }

    private static Map<?, ?> link(String uri, String name) {
        return Map.of("uri", uri, "name", name, "mimeType", "text/html");
    }

    @Test
    public void sharedTextIsAnsweredOnceThenNull() {
        // The text is trimmed, so "  hello  " is delivered as "hello".
        Dart dart = new Dart(Robolectric.buildActivity(MainActivity.class,
                text(Intent.ACTION_SEND, Intent.EXTRA_TEXT, "  hello  ")).setup());
        assertEquals(Map.of("text", "hello", "searchOnly", "false"),
                dart.call(DOCUMENTS, "getInitialDocument", null).await().value);
        // The document is handed out only once: the second call still gets exactly one answer, and
        // that answer is null.
        Dart.Reply second = dart.call(DOCUMENTS, "getInitialDocument", null).await();
        assertEquals(1, second.answers);
        assertNull(second.value);
    }

    @Test
    public void searchesAndProcessedTextAreSearchOnly() {
        // A web search query and text chosen with the process-text action are both marked
        // searchOnly "true", unlike shared text.
        assertEquals(Map.of("text", "cats", "searchOnly", "true"),
                initialDocument(new Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", "cats")));
        assertEquals(Map.of("text", "dogs", "searchOnly", "true"),
                initialDocument(text(Intent.ACTION_PROCESS_TEXT, Intent.EXTRA_PROCESS_TEXT, "dogs")));
    }

    @Test
    public void blankTextAnswersNull() {
        // Text that is blank after trimming gives no document.
        assertNull(initialDocument(text(Intent.ACTION_SEND, Intent.EXTRA_TEXT, "   ")));
    }

    @Test
    public void webAndImportLinksGiveTheirUri() {
        // Each link is named by its host, which for the custom-scheme import link is "import".
        assertEquals(link("https://example.com/a?b=1", "example.com"),
                initialDocument(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a?b=1"))));
        assertEquals(link("zwbrowser://import?u=x", "import"),
                initialDocument(new Intent(Intent.ACTION_VIEW, Uri.parse("zwbrowser://import?u=x"))));
    }

    @Test
    public void otherAppsResolveOnlyTheDocumentTypesItOpens() {
        Uri page = Uri.parse("content://other.app/files/page.html");
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // Resolution uses the manifest's intent filters: an HTML view intent from another app
        // reaches MainActivity, and a PDF one reaches no activity.
        ResolveInfo html = packages.resolveActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(page, "text/html"), 0);
        assertEquals(MainActivity.class.getName(), html.activityInfo.name);
        assertNull(packages.resolveActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(page, "application/pdf"), 0));
    }

    @Test
    public void sharedStreamIsCopiedIntoTheCache() throws Exception {
        // The %20 in the stream URI decodes to a space in the reported name. The cached copy's
        // file name ends in _My_page.html, with the space replaced.
        Uri stream = Uri.parse("content://other.app/files/My%20page.html");
        byte[] body = "<p>hi</p>".getBytes(StandardCharsets.UTF_8);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(stream, new ByteArrayInputStream(body));
        Map<?, ?> document = (Map<?, ?>) initialDocument(new Intent(Intent.ACTION_SEND)
                .setType("text/html; charset=utf-8").putExtra(Intent.EXTRA_STREAM, stream));
        assertEquals("My page.html", document.get("name"));
        // Only text/html is kept, and the charset parameter is dropped.
        assertEquals("text/html", document.get("mimeType"));
        // Exactly one copy lands in opened_web_documents under the cache folder. The returned uri
        // points at that copy through the FileProvider authority's cache path, and the copy holds
        // the stream's bytes.
        File[] copies = new File(RuntimeEnvironment.getApplication().getCacheDir(), "opened_web_documents").listFiles();
        assertEquals(1, copies.length);
        assertTrue(copies[0].getName().endsWith("_My_page.html"));
        assertEquals("content://com.vallanex.llq.fileprovider/cache/opened_web_documents/" + copies[0].getName(),
                document.get("uri"));
        assertArrayEquals(body, Files.readAllBytes(copies[0].toPath()));
    }

    @Test
    public void fileIsAdmittedByExtensionAndRefusedByType() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File notes = new File(dir, "notes.txt");
        Files.write(notes.toPath(), "note".getBytes(StandardCharsets.UTF_8));
        // A file URI with no type is accepted for its .txt extension and reported with an empty
        // mimeType.
        Map<?, ?> document = (Map<?, ?>) initialDocument(new Intent(Intent.ACTION_VIEW, Uri.fromFile(notes)));
        assertEquals("notes.txt", document.get("name"));
        assertEquals("", document.get("mimeType"));
        File pdf = new File(dir, "report.pdf");
        Files.write(pdf.toPath(), new byte[] {1});
        // A declared application/pdf type is refused even though the file exists, so the answer is
        // null.
        assertNull(initialDocument(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf")));
    }

    @Test
    public void newIntentsWaitForFlutterThenGoToDart() {
        Dart dart = Dart.launch();
        // Before Dart asks, a newer intent replaces the pending one, so the first search is
        // dropped and only the http link is answered.
        dart.controller.newIntent(new Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", "first"));
        dart.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/")));
        assertEquals(link("http://example.org/", "example.org"),
                dart.call(DOCUMENTS, "getInitialDocument", null).await().value);
        // Nothing has been pushed yet, because these intents were held for getInitialDocument.
        assertTrue(dart.messenger.sent.isEmpty());
        // Once Dart has asked, a new intent is sent at once as openDocument with the same map
        // shape.
        dart.controller.newIntent(new Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", "later"));
        assertEquals(1, dart.messenger.sent.size());
        assertEquals(DOCUMENTS, dart.messenger.sent.get(0)[0]);
        MethodCall call = (MethodCall) dart.messenger.sent.get(0)[1];
        assertEquals("openDocument", call.method);
        assertEquals(Map.of("text", "later", "searchOnly", "true"), call.arguments);
    }
}
