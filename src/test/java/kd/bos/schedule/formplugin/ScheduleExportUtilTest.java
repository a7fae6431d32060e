/*
 * Tests export and import of schedules through the temp file cache. read unzips the file behind an
 * export url into an ordered map of entry name to bytes. upload zips such a map and stores it,
 * returning a url for import. schedules builds the entities from numbers. The cases cover entry
 * naming, rejecting duplicate numbers, splitting good entries from bad ones, and the entry size
 * limit.
 */
package kd.bos.schedule.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.exception.KDException;
import kd.bos.schedule.dataentity.DeployScheduleEntity;
import kd.bos.schedule.dataentity.ScheduleEntity;

class ScheduleExportUtilTest {

    /**
     * Taken from the same factory call the export code path uses, so urls returned by export can
     * be read here.
     */
    private final TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();

    @Test
    void exportZipsEachScheduleUnderItsNumber() throws IOException {
        // Two schedules give two entries named schedule_<number>.schdata. The names are sorted
        // because entry order is not asserted.
        Map<String, byte[]> entries = read(ScheduleExportUtil.getDeployFileDownloadUrl(schedules("A001", "B002")));

        assertEquals(List.of("schedule_A001.schdata", "schedule_B002.schdata"), entries.keySet().stream().sorted().toList());
        assertTrue(new String(entries.get("schedule_A001.schdata"), StandardCharsets.UTF_8).contains("A001"));
        assertTrue(new String(entries.get("schedule_B002.schdata"), StandardCharsets.UTF_8).contains("B002"));
    }

    @Test
    void exportRejectsTwoSchedulesWithOneNumber() throws IOException {
        // The message text is matched exactly and names the repeated number.
        KDException e = assertThrows(KDException.class, () -> ScheduleExportUtil.getDeployFileDownloadUrl(schedules("A001", "A001")));
        assertEquals("存在相同编码的调度计划：A001", e.getMessage());
        // the partial zip is closed, so it holds a central directory
        File zip = Arrays.stream(new File(System.getProperty("java.io.tmpdir")).listFiles((dir, name) -> name.startsWith("schexport_")))
                .max(Comparator.comparingLong(File::lastModified)).orElseThrow();
        // Size 1 means the first A001 entry was written and the duplicate stopped the export
        // before a second one.
        try (ZipFile zipFile = new ZipFile(zip)) {
            assertEquals(1, zipFile.size());
        }
    }

    @Test
    void importReadsSchedulesAndListsTheOtherEntries() throws IOException {
        Map<String, byte[]> entries = read(ScheduleExportUtil.getDeployFileDownloadUrl(schedules("A001", "B002")));
        // readme.txt lacks the .schdata suffix and broken.schdata is an unclosed XML element, so
        // both should be reported instead of imported.
        entries.put("readme.txt", "hello".getBytes(StandardCharsets.UTF_8));
        entries.put("broken.schdata", "<DeployScheduleEntity>".getBytes(StandardCharsets.UTF_8));
        String url = upload(entries);

        Map<String, Object> result = ScheduleExportUtil.getImportData(url);

        List<String> numbers = new ArrayList<>();
        for (Object data : (List<?>) result.get("deployDatas")) {
            numbers.add(((DeployScheduleEntity) data).getScheduleMainEntity().getNumber());
        }
        assertEquals(List.of("A001", "B002"), numbers.stream().sorted().toList());
        // Entries keep zip order, the exported two first and then these two, so errFiles lists
        // readme.txt before broken.schdata.
        assertEquals(List.of("readme.txt", "broken.schdata"), result.get("errFiles"));
        // The uploaded file is gone from the cache after import.
        assertThrows(IOException.class, () -> cache.getInputStream(url));
    }

    @Test
    void importTakesEntriesUpToFiveMegabytes() throws IOException {
        byte[] schedule = read(ScheduleExportUtil.getDeployFileDownloadUrl(schedules("A001"))).get("schedule_A001.schdata");
        // 5 * 1024 * 1024 = 5,242,880 bytes. fits is exactly that long and over is one byte more,
        // so only entries above the limit are rejected.
        int limit = 5 * 1024 * 1024;
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("fits.schdata", padded(schedule, limit));
        entries.put("over.schdata", padded(schedule, limit + 1));

        Map<String, Object> result = ScheduleExportUtil.getImportData(upload(entries));

        assertEquals(1, ((List<?>) result.get("deployDatas")).size());
        assertEquals(List.of("over.schdata"), result.get("errFiles"));
    }

    private static List<DeployScheduleEntity> schedules(String... numbers) {
        List<DeployScheduleEntity> datas = new ArrayList<>();
        for (String number : numbers) {
            ScheduleEntity schedule = new ScheduleEntity();
            schedule.setNumber(number);
            DeployScheduleEntity data = new DeployScheduleEntity();
            data.setScheduleMainEntity(schedule);
            datas.add(data);
        }
        return datas;
    }

    private static byte[] padded(byte[] content, int size) {
        // copyOf pads with zero bytes, which fill turns into spaces after the content. Trailing
        // whitespace keeps the XML parseable. A size below content.length makes fill throw.
        byte[] bytes = Arrays.copyOf(content, size);
        Arrays.fill(bytes, content.length, size, (byte) ' ');
        return bytes;
    }

    private Map<String, byte[]> read(String url) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        // readAllBytes stops at the end of the current entry, so each value holds one entry only.
        try (InputStream in = cache.getInputStream(url); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.put(entry.getName(), zip.readAllBytes());
            }
        }
        return entries;
    }

    private String upload(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip must be closed, which writes its central directory, before toByteArray is read
        // below.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
            }
        }
        return cache.saveAsUrl("upload.zip", new ByteArrayInputStream(bytes.toByteArray()), 7200);
    }

}
