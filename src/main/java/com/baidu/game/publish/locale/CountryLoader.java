/*
 * Parses an XML list of country elements into an ordered list and a map keyed by each element's
 * first attribute. Both methods fill both collections and cache them on the instance, so the
 * stream is read only by whichever method runs first. Each method then trims its own result when
 * the domain is not debug: the list loses its first entry once, the map its "CN" key.
 */
package com.baidu.game.publish.locale;

import com.baidu.game.publish.base.BDPlatformSetting;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.model.Country;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CountryLoader {
    /**
     * Entries in document order; null until one of the parse methods has run.
     */
    private List<Country> countries;
    /**
     * Same Country objects keyed by id; a later element with the same id replaces the earlier one
     * here but both stay in the list.
     */
    private Map<String, Country> countriesByCode;
    /**
     * Whether the first entry has already been removed from countries.
     */
    private boolean firstRemoved;

    /**
     * Parses only while countries is null; once cached, the given stream is ignored and the stored
     * list is returned. Parser errors propagate to the caller.
     */
    public List<Country> parseCountries(InputStream inputData) throws Exception{
        if (countries == null) {
            // id carries the open element's key from its start tag to its end tag, where the map
            // insert needs it.
            String id = "";
            Country country = null;
            XmlPullParser xmlParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlParser.setInput(inputData, "UTF-8");
            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Both collections are created at the document start, before any closing
                        // country tag can add to them.
                        countries = new ArrayList<>();
                        countriesByCode = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        // The id is taken by position as the first attribute, whatever its name,
                        // and a country start tag is only honoured when no entry is open.
                        if ("country".equals(xmlParser.getName()) && country == null) {
                            country = new Country();
                            id = xmlParser.getAttributeValue(0);
                            country.setId(id);
                        } else if ("name".equals(xmlParser.getName()) && country != null) {
                            // nextText leaves the parser on the child's end tag, so the next()
                            // call below moves past it and the END_TAG case sees only that child's
                            // name, which it ignores.
                            country.setName(xmlParser.nextText());
                        } else if ("chinese".equals(xmlParser.getName()) && country != null) {
                            country.setChinese(xmlParser.nextText());
                        } else if ("call".equals(xmlParser.getName()) && country != null) {
                            country.setCall(xmlParser.nextText());
                        } else if ("code".equals(xmlParser.getName()) && country != null) {
                            country.setCode(xmlParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Closing a country element commits the open entry to both collections and
                        // clears it so the next start tag begins a new one.
                        if ("country".equals(xmlParser.getName()) && countries != null && countriesByCode != null) {
                            countries.add(country);
                            countriesByCode.put(id, country);
                            country = null;
                        }
                        break;
                }
                evtType = xmlParser.next();
            }
        }
        // Outside the debug domain the first parsed entry is removed from the list, once per loader.
        if (Constant.sDomain != BDPlatformSetting.ServerDomain.DOMAIN_DEBUG) { // 非测试版本 移除第一项
            if (countries != null && !countries.isEmpty() && !firstRemoved) {
                countries.remove(0);
                firstRemoved = true;
            }
        }
        return countries;
    }

    /**
     * Same parse as parseCountries but gated on countriesByCode, so calling either method after
     * the other reuses the first parse and ignores this stream.
     */
    public Map<String, Country> parseCountriesByCode(InputStream inputData) throws Exception{
        if (countriesByCode == null) {
            String id = "";
            Country country = null;
            XmlPullParser xmlParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlParser.setInput(inputData, "UTF-8");
            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_DOCUMENT:
                        countries = new ArrayList<>();
                        countriesByCode = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("country".equals(xmlParser.getName()) && country == null) {
                            country = new Country();
                            id = xmlParser.getAttributeValue(0);
                            country.setId(id);
                        } else if ("name".equals(xmlParser.getName()) && country != null) {
                            country.setName(xmlParser.nextText());
                        } else if ("chinese".equals(xmlParser.getName()) && country != null) {
                            country.setChinese(xmlParser.nextText());
                        } else if ("call".equals(xmlParser.getName()) && country != null) {
                            country.setCall(xmlParser.nextText());
                        } else if ("code".equals(xmlParser.getName()) && country != null) {
                            country.setCode(xmlParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("country".equals(xmlParser.getName()) && countries != null && countriesByCode != null) {
                            countries.add(country);
                            countriesByCode.put(id, country);
                            country = null;
                        }
                        break;
                }
                evtType = xmlParser.next();
            }
        }
        // Outside the debug domain the "CN" key is removed, so a lookup for it returns null; the
        // list keeps its own entries.
        if (Constant.sDomain != BDPlatformSetting.ServerDomain.DOMAIN_DEBUG) { // 非测试版本 移除掉中国
            if (countriesByCode != null) {
                countriesByCode.remove("CN");
            }
        }
        return countriesByCode;
    }
}
