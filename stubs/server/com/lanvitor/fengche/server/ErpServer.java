// Stands in for the dealer ERP server that the fengche base library calls (test class path only).
// It runs on this machine and answers from its own state, which the tests fill: the car catalogue
// (brands, series, models and their config sheets), other platforms' catalogues, the areas, the
// stores, the dictionaries and the cars in stock. Every answer is the standard envelope
// {"success", "code", "msg", "data"}; each request is recorded with its headers.
package com.lanvitor.fengche.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ErpServer {

  /** A request as it arrived: method, path, query parameters and headers (names lower case). */
  public static final class Request {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> headers;

    Request(String method, String path, Map<String, String> query, Map<String, String> headers) {
      this.method = method;
      this.path = path;
      this.query = query;
      this.headers = headers;
    }
  }

  private static final class Brand {
    String code, name, letter;
  }

  private static final class Series {
    String code, name, brandCode, maker;
  }

  private static final class Model {
    String code, name, seriesCode, year;
    final Map<String, String> config = new LinkedHashMap<>();
  }

  private static final class Catalogue {
    final List<Brand> brands = new ArrayList<>();
    final List<Series> series = new ArrayList<>();
    final List<Model> models = new ArrayList<>();
  }

  private static final class StockCar {
    String brandCode, storeId, cityCode, status;
    boolean sold;
  }

  private final Gson gson = new Gson();
  private final Map<String, Catalogue> catalogues = new HashMap<>();
  private final List<Map<String, Object>> provinces = new ArrayList<>();
  private final List<Map<String, Object>> cities = new ArrayList<>();
  private final List<String[]> stores = new ArrayList<>();
  private final Map<String, List<Map<String, Object>>> dicts = new HashMap<>();
  private final List<StockCar> stock = new ArrayList<>();
  private final List<Request> requests = new CopyOnWriteArrayList<>();
  private final HttpServer server;

  public ErpServer() throws IOException {
    catalogues.put("", new Catalogue());
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** The base of every URL this server answers, e.g. http://127.0.0.1:40000 */
  public String url() {
    return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
  }

  public List<Request> requests() {
    return requests;
  }

  public void stop() {
    server.stop(0);
  }

  // ---- state, filled by the tests ----

  /** A brand of the ERP's catalogue (platform "") or of another platform's. */
  public synchronized void addBrand(String platform, String code, String name, String letter) {
    Brand brand = new Brand();
    brand.code = code;
    brand.name = name;
    brand.letter = letter;
    catalogue(platform, true).brands.add(brand);
  }

  public synchronized void addSeries(String platform, String brandCode, String maker, String code, String name) {
    Series series = new Series();
    series.code = code;
    series.name = name;
    series.brandCode = brandCode;
    series.maker = maker;
    catalogue(platform, true).series.add(series);
  }

  /** A model with its config sheet as "module/item", value pairs. */
  public synchronized void addModel(String platform, String seriesCode, String code, String name, String year,
                                    String... config) {
    Model model = new Model();
    model.code = code;
    model.name = name;
    model.seriesCode = seriesCode;
    model.year = year;
    for (int i = 0; i + 1 < config.length; i += 2) {
      model.config.put(config[i], config[i + 1]);
    }
    catalogue(platform, true).models.add(model);
  }

  public synchronized void addProvince(String code, String name, char group) {
    Map<String, Object> province = new LinkedHashMap<>();
    province.put("code", code);
    province.put("name", name);
    province.put("group", String.valueOf(group));
    provinces.add(province);
  }

  public synchronized void addCity(String provinceCode, String code, String name) {
    Map<String, Object> city = new LinkedHashMap<>();
    city.put("provinceCode", provinceCode);
    city.put("code", code);
    city.put("name", name);
    cities.add(city);
  }

  public synchronized void addStore(String cityCode, String cityName, String store, String storeName) {
    stores.add(new String[]{cityCode, cityName, store, storeName});
  }

  /** A dictionary entry; colours carry their swatch value, other entries pass null. */
  public synchronized void addDictEntry(String dictCode, String code, String name, String colorValue) {
    Map<String, Object> entry = new LinkedHashMap<>();
    entry.put("code", code);
    entry.put("name", name);
    entry.put("extValues", Collections.singletonMap("color_value", colorValue));
    dictList(dictCode).add(entry);
  }

  public synchronized void addStockCar(String brandCode, String storeId, String cityCode, String status, boolean sold) {
    StockCar car = new StockCar();
    car.brandCode = brandCode;
    car.storeId = storeId;
    car.cityCode = cityCode;
    car.status = status;
    car.sold = sold;
    stock.add(car);
  }

  private Catalogue catalogue(String platform, boolean create) {
    Catalogue catalogue = catalogues.get(platform);
    if (catalogue == null && create) {
      catalogue = new Catalogue();
      catalogues.put(platform, catalogue);
    }
    return catalogue;
  }

  private List<Map<String, Object>> dictList(String dictCode) {
    List<Map<String, Object>> list = dicts.get(dictCode);
    if (list == null) {
      list = new ArrayList<>();
      dicts.put(dictCode, list);
    }
    return list;
  }

  // ---- HTTP ----

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
      Map<String, String> headers = new HashMap<>();
      for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
        headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
      }
      requests.add(new Request(exchange.getRequestMethod(), path, query, headers));
      Object answer;
      synchronized (this) {
        answer = answer(path, query);
      }
      if (answer == null) {
        send(exchange, 404, envelope(false, "404", "no such api: " + path, null));
      } else {
        send(exchange, 200, answer);
      }
    } finally {
      exchange.close();
    }
  }

  private Object answer(String path, Map<String, String> query) {
    switch (path) {
      case "/pc/car/brand/list.json":
        return envelope(true, "200", "", letterNames(catalogues.get("").brands));
      case "/pc/car/brand/listByCondition.json":
        return envelope(true, "200", "", letterNames(brandsInStock(query)));
      case "/pc/car/series/list.json":
        return seriesGroups(query.get("brandCode"));
      case "/pc/car/model/list.json":
        return models(catalogues.get(""), query.get("seriesCode"), false);
      case "/pc/sync/car/brand/list.json":
        return syncBrands(query.get("platform"));
      case "/pc/sync/car/series/list.json":
        return syncSeries(query.get("platform"), query.get("brandCode"));
      case "/pc/sync/car/model/list.json": {
        Catalogue catalogue = catalogue(nonNull(query.get("platform")), false);
        return catalogue == null ? unknownPlatform(query.get("platform")) : models(catalogue, query.get("seriesCode"), true);
      }
      case "/pc/area/province/list.json":
        return envelope(true, 200, "", provinces);
      case "/pc/area/city/list.json":
        return citiesOf(query.get("provinceCode"));
      case "/pc/store/cityAndShops.json":
        return envelope(true, 200, "", cityAndShops());
      case "/pc/dict/list.json":
        return dicts.containsKey(query.get("dictCode"))
            ? envelope(true, "200", "", dicts.get(query.get("dictCode")))
            : envelope(false, "404", "未知字典: " + query.get("dictCode"), null);
      case "/pc/car/carModelV2Action/getMultiConfigTable.json":
        return configTable(query.get("modelCodes"));
      default:
        return null;
    }
  }

  /** Brands as the plain lists send them: "letter name", sorted by letter. */
  private List<Map<String, Object>> letterNames(List<Brand> brands) {
    List<Brand> sorted = new ArrayList<>(brands);
    Collections.sort(sorted, Comparator.comparing((Brand b) -> b.letter));
    List<Map<String, Object>> list = new ArrayList<>();
    for (Brand brand : sorted) {
      Map<String, Object> item = new LinkedHashMap<>();
      item.put("code", brand.code);
      item.put("name", brand.letter + " " + brand.name);
      list.add(item);
    }
    return list;
  }

  /** Brands with at least one car in stock matching every filter given; sold cars only on request. */
  private List<Brand> brandsInStock(Map<String, String> query) {
    boolean containSold = Boolean.parseBoolean(query.get("containSold"));
    List<Brand> result = new ArrayList<>();
    for (Brand brand : catalogues.get("").brands) {
      for (StockCar car : stock) {
        if (car.brandCode.equals(brand.code)
            && matches(query.get("storeId"), car.storeId)
            && matches(query.get("cityCode"), car.cityCode)
            && matches(query.get("carStatus"), car.status)
            && (containSold || !car.sold)) {
          result.add(brand);
          break;
        }
      }
    }
    return result;
  }

  private static boolean matches(String filter, String value) {
    return filter == null || filter.isEmpty() || filter.equals(value);
  }

  private Object seriesGroups(String brandCode) {
    Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
    for (Series series : catalogues.get("").series) {
      if (series.brandCode.equals(brandCode)) {
        List<Map<String, Object>> group = groups.get(series.maker);
        if (group == null) {
          group = new ArrayList<>();
          groups.put(series.maker, group);
        }
        group.add(codeName(series.code, series.name));
      }
    }
    if (groups.isEmpty()) {
      return envelope(false, "404", "未知品牌: " + brandCode, null);
    }
    List<Map<String, Object>> data = new ArrayList<>();
    for (Map.Entry<String, List<Map<String, Object>>> group : groups.entrySet()) {
      Map<String, Object> item = new LinkedHashMap<>();
      item.put("title", group.getKey());
      item.put("item", group.getValue());
      data.add(item);
    }
    return envelope(true, "200", "", data);
  }

  private Object models(Catalogue catalogue, String seriesCode, boolean sync) {
    List<Map<String, Object>> data = new ArrayList<>();
    for (Model model : catalogue.models) {
      if (model.seriesCode.equals(seriesCode)) {
        Map<String, Object> item = codeName(model.code, model.name);
        if (!sync) {
          item.put("year", model.year);
        }
        data.add(item);
      }
    }
    if (data.isEmpty()) {
      return envelope(false, "404", "未知车系: " + seriesCode, null);
    }
    return envelope(true, "200", "", data);
  }

  private Object syncBrands(String platform) {
    Catalogue catalogue = catalogue(nonNull(platform), false);
    if (catalogue == null || platform.isEmpty()) {
      return unknownPlatform(platform);
    }
    List<Brand> sorted = new ArrayList<>(catalogue.brands);
    Collections.sort(sorted, Comparator.comparing((Brand b) -> b.letter));
    List<Map<String, Object>> data = new ArrayList<>();
    for (Brand brand : sorted) {
      Map<String, Object> item = codeName(brand.code, brand.name);
      item.put("c", brand.letter);
      data.add(item);
    }
    return envelope(true, "200", "", data);
  }

  private Object syncSeries(String platform, String brandCode) {
    Catalogue catalogue = catalogue(nonNull(platform), false);
    if (catalogue == null) {
      return unknownPlatform(platform);
    }
    List<Map<String, Object>> data = new ArrayList<>();
    for (Series series : catalogue.series) {
      if (series.brandCode.equals(brandCode)) {
        data.add(codeName(series.code, series.name));
      }
    }
    return envelope(true, "200", "", data);
  }

  private Object unknownPlatform(String platform) {
    return envelope(false, "404", "未知平台: " + platform, null);
  }

  private Object citiesOf(String provinceCode) {
    List<Map<String, Object>> data = new ArrayList<>();
    for (Map<String, Object> city : cities) {
      if (city.get("provinceCode").equals(provinceCode)) {
        data.add(codeName((String) city.get("code"), (String) city.get("name")));
      }
    }
    return envelope(true, 200, "", data);
  }

  /** Stores grouped by city; each city starts with an entry for all of its stores. */
  private List<Map<String, Object>> cityAndShops() {
    Map<String, Map<String, Object>> byCity = new LinkedHashMap<>();
    for (String[] store : stores) {
      Map<String, Object> city = byCity.get(store[0]);
      if (city == null) {
        city = new LinkedHashMap<>();
        city.put("cityCode", store[0]);
        city.put("city", store[1]);
        List<Map<String, Object>> shops = new ArrayList<>();
        shops.add(shop("", store[1] + "所有门店"));
        city.put("shops", shops);
        byCity.put(store[0], city);
      }
      @SuppressWarnings("unchecked")
      List<Map<String, Object>> shops = (List<Map<String, Object>>) city.get("shops");
      shops.add(shop(store[2], store[3]));
    }
    return new ArrayList<>(byCity.values());
  }

  private static Map<String, Object> shop(String store, String storeName) {
    Map<String, Object> shop = new LinkedHashMap<>();
    shop.put("store", store);
    shop.put("storeName", storeName);
    return shop;
  }

  /**
   * The models side by side: one header per model, one row per "module/item" any of them has, with
   * "-" where a model lacks it, marked alike when every model has the same value.
   */
  private Object configTable(String modelCodes) {
    if (modelCodes == null || modelCodes.trim().isEmpty()) {
      return envelope(false, "400", "modelCodes is empty", null);
    }
    Catalogue catalogue = catalogues.get("");
    List<Model> models = new ArrayList<>();
    for (String code : modelCodes.split(",")) {
      Model found = null;
      for (Model model : catalogue.models) {
        if (model.code.equals(code.trim())) {
          found = model;
        }
      }
      if (found == null) {
        return envelope(false, "404", "未知车型: " + code, null);
      }
      models.add(found);
    }
    List<Map<String, Object>> header = new ArrayList<>();
    List<String> keys = new ArrayList<>();
    for (Model model : models) {
      Series series = seriesOf(catalogue, model.seriesCode);
      Brand brand = brandOf(catalogue, series.brandCode);
      Map<String, Object> head = new LinkedHashMap<>();
      head.put("brandCode", brand.code);
      head.put("brandName", brand.name);
      head.put("seriesCode", series.code);
      head.put("seriesName", series.name);
      head.put("modelCode", model.code);
      head.put("modelName", model.name);
      header.add(head);
      for (String key : model.config.keySet()) {
        if (!keys.contains(key)) {
          keys.add(key);
        }
      }
    }
    List<Map<String, Object>> items = new ArrayList<>();
    for (String key : keys) {
      List<String> values = new ArrayList<>();
      for (Model model : models) {
        String value = model.config.get(key);
        values.add(value == null ? "-" : value);
      }
      boolean alike = new java.util.HashSet<>(values).size() == 1;
      Map<String, Object> item = new LinkedHashMap<>();
      item.put("moduleName", key.substring(0, key.indexOf('/')));
      item.put("itemName", key.substring(key.indexOf('/') + 1));
      item.put("values", values);
      item.put("alike", alike);
      item.put("different", !alike);
      items.add(item);
    }
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("header", header);
    data.put("items", items);
    return envelope(true, "200", "", data);
  }

  private static Series seriesOf(Catalogue catalogue, String code) {
    for (Series series : catalogue.series) {
      if (series.code.equals(code)) {
        return series;
      }
    }
    throw new IllegalStateException("model of an unknown series " + code);
  }

  private static Brand brandOf(Catalogue catalogue, String code) {
    for (Brand brand : catalogue.brands) {
      if (brand.code.equals(code)) {
        return brand;
      }
    }
    throw new IllegalStateException("series of an unknown brand " + code);
  }

  private static Map<String, Object> codeName(String code, String name) {
    Map<String, Object> item = new LinkedHashMap<>();
    item.put("code", code);
    item.put("name", name);
    return item;
  }

  private static Map<String, Object> envelope(boolean success, Object code, String msg, Object data) {
    Map<String, Object> envelope = new LinkedHashMap<>();
    envelope.put("success", success);
    envelope.put("code", code);
    envelope.put("msg", msg);
    envelope.put("data", data);
    return envelope;
  }

  private static String nonNull(String value) {
    return value == null ? "" : value;
  }

  private static Map<String, String> parseQuery(String rawQuery) {
    Map<String, String> query = new HashMap<>();
    if (rawQuery == null) {
      return query;
    }
    for (String pair : rawQuery.split("&")) {
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      try {
        query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
      } catch (IOException e) {
        throw new IllegalArgumentException(e);
      }
    }
    return query;
  }

  private void send(HttpExchange exchange, int status, Object body) throws IOException {
    byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
