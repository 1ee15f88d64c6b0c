// Stand-in for the FunDapter library (not served by any registry): which view of a row shows which
// value of the item.
package com.weldato.fundapter;

import com.weldato.fundapter.extractors.StringExtractor;
import com.weldato.fundapter.interfaces.DynamicImageLoader;

import java.util.LinkedHashMap;
import java.util.Map;

public class BindDictionary<T> {

    final Map<Integer, StringExtractor<T>> stringFields = new LinkedHashMap<>();
    final Map<Integer, StringExtractor<T>> imageFields = new LinkedHashMap<>();
    final Map<Integer, DynamicImageLoader> imageLoaders = new LinkedHashMap<>();

    public void addStringField(int viewId, StringExtractor<T> extractor) {
        stringFields.put(viewId, extractor);
    }

    public void addDynamicImageField(int viewId, StringExtractor<T> urlExtractor, DynamicImageLoader loader) {
        imageFields.put(viewId, urlExtractor);
        imageLoaders.put(viewId, loader);
    }
}
