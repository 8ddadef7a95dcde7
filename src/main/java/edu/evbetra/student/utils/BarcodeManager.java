/*
 * Tracks scanned barcode pictures, grouped by the digits before the first underscore, and checks
 * captured pages against expected page counts. addBarcode, containsBarcode and removeBarcode share
 * barcodesByPrefix, which is keyed by that prefix and then by file path. addBarcode rejects a
 * repeated underscored barcode with a checked exception. checkPages does not use the shared map:
 * it groups the given pictures the same way, matches each group to a Data by its id, and builds
 * one PageCheckResult per Data. parseBarcode supplies the prefix and suffix split used by the
 * removal and checking paths.
 */
package edu.evbetra.student.utils;

import edu.evbetra.student.module.task.api.response.PagerNumberOutput;
import edu.evbetra.student.module.task.entity.Picture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BarcodeManager {
    /**
     * Outer key is the barcode prefix (for example "123" for "123_2"); inner map goes from picture
     * path to full barcode, so one path holds at most one barcode per prefix.
     */
    Map<String, Map<String, String>> barcodesByPrefix = new HashMap<String, Map<String, String>>();

    /**
     * The same path added again under the same prefix overwrites its earlier barcode instead of
     * counting as a duplicate.
     */
    public void addBarcode(String barcode, String path) throws BarcodeAlreadyExistException {
        int underscore = barcode.indexOf("_");
        boolean isHomeworkPage = false;
        String homeworkId = barcode;
        // A barcode without an underscore uses the whole string as its group key and is never
        // checked for duplicates.
        if (underscore != -1) {
            homeworkId = barcode.substring(0, underscore);
            isHomeworkPage = true;
        }
        Map<String, String> pages = barcodesByPrefix.get(homeworkId);
        if (pages == null) {
            pages = new HashMap<String, String>();
            barcodesByPrefix.put(homeworkId, pages);
        }
        // Example: "123_2" already stored under any path in group "123" makes a second "123_2"
        // throw, while "123_3" is accepted.
        if (isHomeworkPage && pages.values().contains(barcode)) {
            // 作业重复
            throw new BarcodeAlreadyExistException(path, barcode);
        }

        pages.put(path, barcode);
    }

    /**
     * Looks up the group through parseBarcode's prefix and removes the entry by the picture's
     * local path; an unknown prefix or path leaves the map unchanged.
     */
    public void removeBarcode(Picture picture) {
        BarcodeParts parts = parseBarcode(picture.barcode);
        Map<String, String> pages = barcodesByPrefix.get(parts.getPrefix());
        if (pages != null) {
            pages.remove(picture.local);
        }
    }

    /**
     * Returns an empty map when either list is empty; otherwise it returns exactly one result per
     * Data in dataList, including Data with no matching pictures.
     */
    public Map<PagerNumberOutput.Data, PageCheckResult> checkPages(List<Picture> barcodes, List<PagerNumberOutput.Data> dataList) {
        Map<PagerNumberOutput.Data, PageCheckResult> resultMap = new HashMap<PagerNumberOutput.Data, PageCheckResult>();
        if (AppUtils.isEmpty(barcodes) || AppUtils.isEmpty(dataList)) {
            return resultMap;
        }

        // Local grouping of the given pictures by prefix and then by local path, so two pictures
        // with the same path collapse into one.
        Map<String, Map<String, Picture>> prefixMap = new HashMap<String, Map<String, Picture>>();

        for (Picture picture : barcodes) {
            BarcodeParts parts = parseBarcode(picture.barcode);
            Map<String, Picture> pages = prefixMap.get(parts.getPrefix());
            if (pages == null) {
                pages = new HashMap<String, Picture>();
                prefixMap.put(parts.getPrefix(), pages);
            }
            pages.put(picture.local, picture);
        }

        for (PagerNumberOutput.Data data : dataList) {
            // Data ids are turned into strings to match the digit prefixes; a Data with no
            // pictures gets an empty group, giving suffixed false and a missing count equal to
            // page_num.
            Map<String, Picture> pages = prefixMap.get(data.id + "");
            if (pages == null) {
                pages = new HashMap<String, Picture>();
            }
            // Whether the group uses page suffixes is judged from one picture only, whichever the
            // HashMap yields first.
            boolean suffixed = false;
            Collection<Picture> pictures = pages.values();
            if (!AppUtils.isEmpty(pictures)) {
                Iterator<Picture> iterator = pictures.iterator();
                if (iterator.hasNext()) {
                    Picture picture = iterator.next();
                    suffixed = containsUnderscore(picture.barcode);
                }
            }

            resultMap.put(data, buildPageResult(pages, data, suffixed));
        }
        return resultMap;
    }

    private boolean containsUnderscore(String barcode){
        return barcode.indexOf("_") != -1;
    }

    private PageCheckResult buildPageResult(Map<String, Picture> picturesByPath, PagerNumberOutput.Data data, boolean suffixed) {
        // Missing count is page_num minus the pictures in the group, for example 4 - 3 = 1; extra
        // pictures make it negative.
        PageCheckResult result = new PageCheckResult(suffixed, data.page_num - picturesByPath.values().size());
        if (suffixed) {
            List<String> suffixes = new ArrayList<String>();
            for (Picture p : picturesByPath.values()) {
                suffixes.add(parseBarcode(p.barcode).suffix);
            }

            // Suffixes are compared as strings with 1..page_num, so with suffixes "1" and "3" and
            // page_num 4 the missing pages are "2" and "4", and a suffix such as "01" never
            // matches.
            for (int i = 1; i <= data.page_num; i++) {
                if (!suffixes.contains(i + "")) {
                    result.addMissingPage(i + "");
                }
            }
        }

        return result;
    }

    public static BarcodeParts parseBarcode(String barcode) {
        // With matches(), "123_4" gives prefix "123" and suffix "4", and "1234" gives prefix
        // "1234" with an empty suffix; any other shape returns null.
        Pattern pattern = Pattern.compile("(\\d+)_?(\\d*)");
        Matcher matcher = pattern.matcher(barcode);
        BarcodeParts parts = null;
        if (matcher.matches()) {
            String prefix = matcher.group(1);
            String suffix = matcher.group(2);
            parts = new BarcodeParts(prefix, suffix);
        }
        return parts;
    }

    public boolean containsBarcode(String barcode) {
        int underscore = barcode.indexOf("_");
        boolean isHomeworkPage = false;
        String homeworkId = barcode;
        if (underscore != -1) {
            homeworkId = barcode.substring(0, underscore);
            isHomeworkPage = true;
        }
        // Only underscored barcodes can be reported as present, which matches the duplicate rule
        // in addBarcode.
        if (!isHomeworkPage) {
            // 没有_不判断重复性
            return false;
        }
        Map<String, String> pages = barcodesByPrefix.get(homeworkId);
        if (pages == null) {
            return false;
        }

        return pages.values().contains(barcode);
    }

    /**
     * Result of parseBarcode; the suffix is empty for a barcode with no underscore part.
     */
    public static class BarcodeParts {

        private String prefix;
        private String suffix;

        public BarcodeParts(String prefix, String suffix) {
            this.prefix = prefix;
            this.suffix = suffix;
        }

        public String getPrefix() {
            return prefix;
        }

    }

    /**
     * missingPages is filled only for suffixed groups; for unsuffixed groups only missingCount
     * carries information.
     */
    public static class PageCheckResult {
        private int missingCount;
        private List<String> missingPages;
        private boolean suffixed;

        public PageCheckResult(boolean suffixed, int missingNum) {
            missingCount = missingNum;
            missingPages = new ArrayList<String>();
            this.suffixed = suffixed;
        }

        public void addMissingPage(String missingId) {
            missingPages.add(missingId);
        }

        public boolean isSuffixed() {
            return suffixed;
        }

        public int getMissingCount() {
            return missingCount;
        }

        public List<String> getMissingPages() {
            return missingPages;
        }
    }

    /**
     * Checked exception, so every caller of addBarcode must handle it; it keeps the offending path
     * and barcode.
     */
    public static class BarcodeAlreadyExistException extends Exception{
        private String fileName;
        private String barcode;
        public BarcodeAlreadyExistException(String path,String barcode){
            fileName = path;
            this.barcode = barcode;
        }
    }
}
