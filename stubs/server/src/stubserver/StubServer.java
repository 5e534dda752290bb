// Stand-in for the app's own server (the REST API under /Api, its token endpoint and the RideHub
// hub) and for Google's geocoding, directions and place-autocomplete web services. One JDK HTTP
// server on 127.0.0.1, its state in memory. The stand-in-only endpoints under /Stub read the texted
// codes and act as the drivers.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class StubServer {
    public static final int PORT = 50731;
    /** A pickup has a driver when one is this near. */
    static final double MAX_DRIVER_DISTANCE = 5000;
    /** At most this many ride requests in RIDE_WINDOW_SECONDS. */
    static final int MAX_RIDES = 3;
    static final int RIDE_WINDOW_SECONDS = 600;
    /** Metres a second, a city speed. */
    static final double CITY_SPEED = 25 / 3.6;
    static final Set<String> SERVED_COUNTRIES = Set.of("NL");
    private static final Pattern MOBILE = Pattern.compile("\\+316\\d{8}|\\+(?!31)\\d{8,15}");

    public static final class Account {
        public String id, name, email, phone, password, code, photoUrl;
        public boolean verified, blocked;
        final Set<String> favourites = new HashSet<>();
        final List<Long> requestTimes = new ArrayList<>();
        final List<OutputStream> hubStreams = new CopyOnWriteArrayList<>();
    }

    static final class Driver {
        String id, name;
        double lat, lng, rating;
        boolean available = true;
    }

    static final class Address {
        String street, number, postalCode, city, country;
        double lat, lng;

        String formatted() {
            return street + " " + number + ", " + postalCode + " " + city + ", " + country;
        }
    }

    static final class Ride {
        String id, passengerId, driverId, address, comment, reason;
        double lat, lng;
        Date requestDate, endDate, ratingDate;
        /** pending, ongoing, ended, canceled, declined or missed */
        String status = "pending";
        boolean accepted;
        Float rating;
        String ratingComment;
        /** The drivers that gave the ride up. */
        final Set<String> passedOn = new HashSet<>();
    }

    private final Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    private final Random mRandom = new Random();
    private final List<Address> mAddresses;
    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<String, Driver> mDrivers = new HashMap<>();
    private final Map<String, Ride> mRides = new HashMap<>();
    private final Map<String, Object[]> mAccessTokens = new HashMap<>();
    private final Map<String, String> mRefreshTokens = new HashMap<>();
    private HttpServer mServer;
    /** How long a new access token lasts. */
    public volatile long tokenLifetimeMillis = 14L * 24 * 3600 * 1000;

    public StubServer() {
        mAddresses = readData("addresses.json", new TypeToken<List<Address>>() {
        });
        reset();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT + "; demo@example.com / secret1");
        Thread.currentThread().join();
    }

    private static <T> T readData(String name, TypeToken<T> type) {
        try (InputStreamReader reader = new InputStreamReader(StubServer.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Back to the shipped drivers and the demo passenger with 25 past rides; nothing else. */
    public synchronized void reset() {
        for (Account account : mAccounts.values()) {
            for (OutputStream stream : account.hubStreams) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // the stream is gone already
                }
            }
        }
        mAccounts.clear();
        mRides.clear();
        mAccessTokens.clear();
        mRefreshTokens.clear();
        mDrivers.clear();
        tokenLifetimeMillis = 14L * 24 * 3600 * 1000;
        for (Driver driver : readData("drivers.json", new TypeToken<List<Driver>>() {
        })) {
            driver.available = true;
            mDrivers.put(driver.id, driver);
        }
        Account demo = createAccount("Demo Passenger", "demo@example.com", "+31612345678", "secret1");
        demo.verified = true;
        long day = 24L * 3600 * 1000;
        long start = System.currentTimeMillis() - 30 * day;
        for (int i = 0; i < 25; i++) {
            Address address = mAddresses.get(i % 5);
            Ride ride = newRide(demo, "d" + (1 + i % 3), address.formatted(), address.lat, address.lng);
            ride.requestDate = new Date(start + i * day);
            ride.accepted = i % 7 != 3;
            ride.status = ride.accepted ? "ended" : "canceled";
            ride.endDate = ride.accepted ? new Date(ride.requestDate.getTime() + 900000) : null;
        }
    }

    /** A passenger as RegisterPassenger makes one: the phone still to be verified. */
    public synchronized Account createAccount(String name, String email, String phone, String password) {
        Account account = new Account();
        account.id = UUID.randomUUID().toString();
        account.name = name;
        account.email = email;
        account.phone = phone;
        account.password = password;
        mAccounts.put(account.id, account);
        sendCode(account);
        return account;
    }

    private void sendCode(Account account) {
        account.code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
        System.out.println("SMS to " + account.phone + ": your code is " + account.code);
    }

    private Ride newRide(Account account, String driverId, String address, double lat, double lng) {
        Ride ride = new Ride();
        ride.id = UUID.randomUUID().toString();
        ride.passengerId = account.id;
        ride.driverId = driverId;
        ride.address = address;
        ride.lat = lat;
        ride.lng = lng;
        ride.requestDate = new Date();
        mRides.put(ride.id, ride);
        return ride;
    }

    // ---- HTTP ----

    private static final class HttpError extends Exception {
        final int status;
        final JsonElement body;

        HttpError(int status, JsonElement body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    private static HttpError error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("Message", message);
        return new HttpError(status, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/signalr/connect")) {
                connectHub(exchange);
                return;
            }
            Object answer;
            synchronized (this) {
                answer = route(exchange, path, query, body);
            }
            byte[] bytes = answer == null ? new byte[0]
                    : (answer instanceof String ? (String) answer : mGson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            send(exchange, 200, bytes);
        } catch (HttpError e) {
            send(exchange, e.status, e.body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, error(400, String.valueOf(e.getMessage())).body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private Object route(HttpExchange exchange, String path, Map<String, String> query, String body) throws HttpError {
        switch (path) {
            case "/Api/Token":
                return token(parseForm(body));
            case "/Api/Account/RegisterPassenger":
                return register(json(body));
            case "/Api/Account/IsEmailAvailable":
                return findByEmail(string(body)) == null;
            case "/Api/Account/IsValidNumber":
                return MOBILE.matcher(string(body)).matches();
            case "/Api/Account/ConfirmPhone":
                return confirmPhone(json(body));
            case "/Api/Account/SendVerificationCode":
                sendCode(account(string(body)));
                return null;
            case "/Api/Account/NewPhone":
                return newPhone(json(body));
            case "/Api/Account/SendChangePasswordToken":
                if (findByEmail(string(body)) == null) {
                    throw error(400, "No account uses this email");
                }
                System.out.println("Mail to " + string(body) + ": a link to choose a new password");
                return null;
            default:
                break;
        }
        if (path.startsWith("/maps/api/")) {
            return maps(path, query);
        }
        if (path.startsWith("/Stub/")) {
            return stub(path, query);
        }
        Account account = authenticate(exchange);
        switch (path) {
            case "/Api/Account/IsValidPassword":
                return account.password.equals(string(body));
            case "/Api/Account/ChangeEmail": {
                Account other = findByEmail(string(body));
                if (other != null && other != account) {
                    throw error(400, "The email is taken");
                }
                account.email = string(body);
                return null;
            }
            case "/Api/Account/ChangePassword": {
                JsonObject passwords = json(body);
                String newPassword = passwords.get("NewPassword").getAsString();
                if (!account.password.equals(passwords.get("CurrentPassword").getAsString())
                        || !newPassword.equals(passwords.get("ConfirmPassword").getAsString()) || newPassword.length() < 6) {
                    throw error(400, "The password was not changed");
                }
                account.password = newPassword;
                return null;
            }
            case "/Api/Account/ChangePhone":
                account.phone = string(body);
                account.verified = false;
                sendCode(account);
                return null;
            case "/Api/Account/UpdatePassenger": {
                JsonObject passenger = json(body);
                if (passenger.has("Name") && !passenger.get("Name").getAsString().isEmpty()) {
                    account.name = passenger.get("Name").getAsString();
                }
                return null;
            }
            case "/Api/Passenger/GetPassenger":
                return passenger(account);
            case "/Api/Passenger/GetCurrentRide":
                for (Ride ride : mRides.values()) {
                    if (ride.passengerId.equals(account.id) && ride.status.equals("ongoing")) {
                        return rideJson(ride);
                    }
                }
                return "null";
            case "/Api/Passenger/GetRideHistory":
                return history(account, query);
            case "/Api/Passenger/GetRideDetails":
                return rideDetails(account, ownRide(account, string(body)));
            case "/Api/Passenger/GetRideToRate":
                return rideToRate(account, ownRide(account, string(body)));
            case "/Api/Passenger/RateRide": {
                JsonObject rating = json(body);
                Ride ride = ownRide(account, rating.get("RideId").getAsString());
                ride.rating = rating.get("Rating").getAsFloat();
                ride.ratingComment = rating.has("Comment") ? rating.get("Comment").getAsString() : null;
                ride.ratingDate = new Date();
                return null;
            }
            case "/Api/Passenger/GetLastDriverLocation": {
                Driver driver = mDrivers.get(ownRide(account, string(body)).driverId);
                return location(driver.lat, driver.lng);
            }
            case "/Api/Passenger/AddDriverToFavorites":
                account.favourites.add(driver(string(body)).id);
                return null;
            case "/Api/Passenger/RemoveDriverFromFavorites":
                account.favourites.remove(string(body));
                return null;
            case "/Api/Passenger/GetFavoriteDrivers":
                return favourites(account, json(body), query);
            case "/Api/Rides/RequestRide":
                return requestRide(account, json(body), null);
            case "/Api/Rides/RequestDriver": {
                JsonObject request = json(body);
                return requestRide(account, request, request.get("DriverId").getAsString());
            }
            case "/Api/Rides/CancelRide": {
                JsonObject cancel = json(body);
                Ride ride = ownRide(account, cancel.get("RideId").getAsString());
                if (!ride.status.equals("pending") && !ride.status.equals("ongoing")) {
                    throw error(400, "The ride is over");
                }
                ride.status = "canceled";
                ride.reason = cancel.has("Reason") ? cancel.get("Reason").getAsString() : null;
                free(ride);
                return null;
            }
            case "/Api/Rides/EndRideByPassenger": {
                Ride ride = ownRide(account, json(body).get("RideId").getAsString());
                if (!ride.status.equals("ongoing")) {
                    throw error(400, "The ride is not ongoing");
                }
                ride.status = "ended";
                ride.endDate = new Date();
                free(ride);
                return null;
            }
            default:
                throw error(404, "No such call: " + path);
        }
    }

    private JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** The single-value calls send a JSON string. */
    private String string(String body) {
        return JsonParser.parseString(body).getAsString();
    }

    private Account findByEmail(String email) {
        for (Account account : mAccounts.values()) {
            if (account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private Account account(String id) throws HttpError {
        Account account = mAccounts.get(id);
        if (account == null) {
            throw error(404, "No such user");
        }
        return account;
    }

    private Driver driver(String id) throws HttpError {
        Driver driver = mDrivers.get(id);
        if (driver == null) {
            throw error(404, "No such driver");
        }
        return driver;
    }

    private Ride ownRide(Account account, String rideId) throws HttpError {
        Ride ride = mRides.get(rideId);
        if (ride == null || !ride.passengerId.equals(account.id)) {
            throw error(404, "No such ride");
        }
        return ride;
    }

    private Account authenticate(HttpExchange exchange) throws HttpError {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Object[] token = header != null && header.startsWith("Bearer ") ? mAccessTokens.get(header.substring(7)) : null;
        if (token == null || (Long) token[1] < System.currentTimeMillis()) {
            throw error(401, "Authorization has been denied for this request.");
        }
        return (Account) token[0];
    }

    // ---- accounts and tokens ----

    private static JsonObject tokenError(String field, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", "invalid_grant");
        body.addProperty("error_uri", field);
        body.addProperty("error_description", description);
        return body;
    }

    private JsonObject token(Map<String, String> form) throws HttpError {
        Account account;
        if ("refresh_token".equals(form.get("grant_type"))) {
            account = mAccounts.get(mRefreshTokens.remove(form.get("refresh_token")));
            if (account == null) {
                throw new HttpError(400, tokenError("password", "The session has ended"));
            }
        } else {
            account = findByEmail(String.valueOf(form.get("username")));
            if (account == null || !"passenger".equals(form.get("type"))) {
                throw new HttpError(400, tokenError("email", "No passenger account uses this email"));
            }
            if (!account.password.equals(form.get("password"))) {
                throw new HttpError(400, tokenError("password", "The password is wrong"));
            }
            if (!account.verified) {
                JsonObject user = new JsonObject();
                user.addProperty("user_id", account.id);
                user.addProperty("phone_number", account.phone);
                throw new HttpError(400, tokenError("phone", user.toString()));
            }
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + tokenLifetimeMillis;
        mAccessTokens.put(access, new Object[]{account, expires});
        mRefreshTokens.put(refresh, account.id);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("refresh_token", refresh);
        token.addProperty("user-id", account.id);
        token.addProperty(".expires", format.format(new Date(expires)));
        return token;
    }

    private String register(JsonObject model) throws HttpError {
        String email = model.get("Email").getAsString();
        if (findByEmail(email) != null) {
            throw error(400, "The email is taken");
        }
        if (!model.get("Password").getAsString().equals(model.get("ConfirmPassword").getAsString())) {
            throw error(400, "The passwords differ");
        }
        Account account = createAccount(model.get("Name").getAsString(), email, model.get("PhoneNumber").getAsString(), model.get("Password").getAsString());
        return mGson.toJson(account.id);
    }

    private Object confirmPhone(JsonObject verification) throws HttpError {
        Account account = account(verification.get("UserId").getAsString());
        if (account.code == null || !account.code.equals(verification.get("VerificationCode").getAsString())
                || !account.phone.equals(verification.get("PhoneNumber").getAsString())) {
            throw error(400, "The code is wrong");
        }
        account.verified = true;
        account.code = null;
        return null;
    }

    private Object newPhone(JsonObject model) throws HttpError {
        Account account = findByEmail(model.get("Email").getAsString());
        String phone = model.get("NewPhoneNumber").getAsString();
        if (account == null || !account.password.equals(model.get("Password").getAsString()) || !MOBILE.matcher(phone).matches()) {
            throw error(400, "The number was not changed");
        }
        account.phone = phone;
        account.verified = false;
        sendCode(account);
        return null;
    }

    private JsonObject passenger(Account account) {
        JsonObject passenger = new JsonObject();
        passenger.addProperty("Name", account.name);
        passenger.addProperty("Email", account.email);
        passenger.addProperty("PhoneNumber", account.phone);
        passenger.addProperty("PhotoUrl", account.photoUrl);
        passenger.addProperty("IsBlocked", account.blocked);
        return passenger;
    }

    // ---- rides ----

    private static JsonObject location(double lat, double lng) {
        JsonObject location = new JsonObject();
        location.addProperty("Latitude", lat);
        location.addProperty("Longitude", lng);
        return location;
    }

    private JsonObject rideJson(Ride ride) {
        Driver driver = mDrivers.get(ride.driverId);
        JsonObject json = new JsonObject();
        json.addProperty("RideId", ride.id);
        json.addProperty("DriverId", driver.id);
        json.addProperty("DriverName", driver.name);
        json.addProperty("Address", ride.address);
        json.add("RequestDate", mGson.toJsonTree(ride.requestDate));
        json.add("AddressLocation", location(ride.lat, ride.lng));
        return json;
    }

    private JsonObject historyJson(Ride ride) {
        JsonObject json = new JsonObject();
        json.addProperty("RideId", ride.id);
        json.addProperty("PickupAddress", ride.address);
        json.add("RequestDate", mGson.toJsonTree(ride.requestDate));
        json.addProperty("Rating", ride.rating);
        json.addProperty("HasEnded", ride.status.equals("ended"));
        json.addProperty("IsCanceled", ride.status.equals("canceled"));
        json.addProperty("IsBackup", false);
        json.addProperty("User", mDrivers.get(ride.driverId).name);
        json.addProperty("IsAccepted", ride.accepted);
        return json;
    }

    private JsonArray history(Account account, Map<String, String> query) {
        List<Ride> rides = new ArrayList<>();
        for (Ride ride : mRides.values()) {
            if (ride.passengerId.equals(account.id) && !ride.status.equals("pending") && !ride.status.equals("ongoing")) {
                rides.add(ride);
            }
        }
        Comparator<Ride> order = Comparator.comparing(ride -> ride.requestDate);
        rides.sort(String.valueOf(query.get("$orderby")).endsWith(" desc") ? order.reversed() : order);
        int skip = Integer.parseInt(query.getOrDefault("$skip", "0"));
        int top = Integer.parseInt(query.getOrDefault("$top", "20"));
        JsonArray page = new JsonArray();
        for (int i = skip; i < Math.min(rides.size(), skip + top); i++) {
            page.add(historyJson(rides.get(i)));
        }
        return page;
    }

    private JsonObject rideDetails(Account account, Ride ride) {
        JsonObject json = historyJson(ride);
        json.add("EndRideDate", mGson.toJsonTree(ride.endDate));
        json.addProperty("DriverId", ride.driverId);
        json.addProperty("RatingComment", ride.ratingComment);
        json.addProperty("RideComment", ride.comment);
        json.add("RatingDate", mGson.toJsonTree(ride.ratingDate));
        json.addProperty("IsFavoriteDriver", account.favourites.contains(ride.driverId));
        return json;
    }

    private JsonObject rideToRate(Account account, Ride ride) {
        JsonObject json = new JsonObject();
        json.addProperty("RideId", ride.id);
        json.addProperty("Rating", ride.rating);
        json.addProperty("DriverId", ride.driverId);
        json.addProperty("DriverName", mDrivers.get(ride.driverId).name);
        json.addProperty("Address", ride.address);
        json.add("RequestDate", mGson.toJsonTree(ride.requestDate));
        json.addProperty("IsFavoriteDriver", account.favourites.contains(ride.driverId));
        return json;
    }

    private JsonArray favourites(Account account, JsonObject from, Map<String, String> query) {
        boolean filtered = query.containsKey("$filter");
        List<JsonObject> drivers = new ArrayList<>();
        for (String id : account.favourites) {
            Driver driver = mDrivers.get(id);
            double distance = distance(from.get("Latitude").getAsDouble(), from.get("Longitude").getAsDouble(), driver.lat, driver.lng);
            if (filtered && (!driver.available || distance > MAX_DRIVER_DISTANCE)) {
                continue;
            }
            JsonObject json = new JsonObject();
            json.addProperty("DriverId", driver.id);
            json.addProperty("DriverName", driver.name);
            json.addProperty("Rating", driver.rating);
            json.addProperty("IsAvailable", driver.available);
            json.addProperty("Distance", distance);
            drivers.add(json);
        }
        drivers.sort(Comparator.comparingDouble(json -> json.get("Distance").getAsDouble()));
        JsonArray array = new JsonArray();
        drivers.forEach(array::add);
        return array;
    }

    private static JsonObject rideResponse(int state, Object response) {
        JsonObject json = new JsonObject();
        json.addProperty("State", state);
        if (response instanceof Number) {
            json.addProperty("Response", (Number) response);
        } else {
            json.addProperty("Response", (String) response);
        }
        return json;
    }

    /**
     * The ERideRequestState keys: 1 a ride already pending or ongoing, 5 a pickup outside the
     * served countries, 2 too many requests (with the seconds to wait), 0 no available driver near
     * enough, 4 the ride is created and RideCreated is sent.
     */
    private JsonObject requestRide(Account account, JsonObject request, String driverId) {
        for (Ride ride : mRides.values()) {
            if (ride.passengerId.equals(account.id) && (ride.status.equals("pending") || ride.status.equals("ongoing"))) {
                return rideResponse(1, null);
            }
        }
        JsonObject address = request.getAsJsonObject("DepartureAddress");
        if (!address.has("CountryCode") || !SERVED_COUNTRIES.contains(address.get("CountryCode").getAsString())) {
            return rideResponse(5, "We do not drive in this country yet");
        }
        long now = System.currentTimeMillis();
        account.requestTimes.removeIf(time -> time < now - RIDE_WINDOW_SECONDS * 1000L);
        if (account.requestTimes.size() >= MAX_RIDES) {
            return rideResponse(2, (account.requestTimes.get(0) + RIDE_WINDOW_SECONDS * 1000L - now) / 1000);
        }
        account.requestTimes.add(now);
        double lat = address.get("Latitude").getAsDouble();
        double lng = address.get("Longitude").getAsDouble();
        Driver driver = driverId != null ? mDrivers.get(driverId) : nearestDriver(lat, lng, Set.of());
        if (driver == null || !driver.available || distance(lat, lng, driver.lat, driver.lng) > MAX_DRIVER_DISTANCE) {
            return rideResponse(0, null);
        }
        Ride ride = newRide(account, driver.id, address.get("EnteredAddress").getAsString(), lat, lng);
        ride.comment = request.has("Comment") ? request.get("Comment").getAsString() : null;
        driver.available = false;
        sendToPassenger(account, "RideCreated", new HubArgs(ride.id));
        return rideResponse(4, ride.id);
    }

    private Driver nearestDriver(double lat, double lng, Set<String> except) {
        Driver best = null;
        for (Driver driver : mDrivers.values()) {
            if (driver.available && !except.contains(driver.id)
                    && (best == null || distance(lat, lng, driver.lat, driver.lng) < distance(lat, lng, best.lat, best.lng))) {
                best = driver;
            }
        }
        return best;
    }

    private void free(Ride ride) {
        Driver driver = mDrivers.get(ride.driverId);
        if (driver != null) {
            driver.available = true;
        }
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- the hub ----

    /** A hub method's arguments. */
    private static final class HubArgs {
        final JsonArray args = new JsonArray();

        HubArgs(Object... values) {
            Gson gson = new Gson();
            for (Object value : values) {
                args.add(value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
            }
        }
    }

    private void connectHub(HttpExchange exchange) throws IOException {
        Account account;
        synchronized (this) {
            try {
                account = authenticate(exchange);
            } catch (HttpError e) {
                send(exchange, 401, e.body.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        OutputStream stream = exchange.getResponseBody();
        stream.write("data: initialized\n\n".getBytes(StandardCharsets.UTF_8));
        stream.flush();
        account.hubStreams.add(stream);
    }

    /** Writes {"M":[{"H":"RideHub","M":method,"A":args}]} to each of the passenger's hub streams. */
    private void sendToPassenger(Account account, String method, HubArgs args) {
        JsonObject invocation = new JsonObject();
        invocation.addProperty("H", "RideHub");
        invocation.addProperty("M", method);
        invocation.add("A", args.args);
        JsonArray messages = new JsonArray();
        messages.add(invocation);
        JsonObject message = new JsonObject();
        message.add("M", messages);
        byte[] bytes = ("data: " + message + "\n\n").getBytes(StandardCharsets.UTF_8);
        for (OutputStream stream : account.hubStreams) {
            try {
                stream.write(bytes);
                stream.flush();
            } catch (IOException e) {
                account.hubStreams.remove(stream);
            }
        }
    }

    /** The id of the passenger's newest ride. */
    public synchronized String lastRideId(String email) {
        Account account = findByEmail(email);
        Ride last = null;
        for (Ride ride : mRides.values()) {
            if (ride.passengerId.equals(account.id) && (last == null || !ride.requestDate.before(last.requestDate))) {
                last = ride;
            }
        }
        return last == null ? null : last.id;
    }

    /** The status of a ride: pending, ongoing, ended, canceled, declined or missed. */
    public synchronized String rideStatus(String rideId) {
        return mRides.get(rideId).status;
    }

    /** The driver that a ride is asked of. */
    public synchronized String rideDriverId(String rideId) {
        return mRides.get(rideId).driverId;
    }

    /** The reason a ride was canceled with. */
    public synchronized String rideCancelReason(String rideId) {
        return mRides.get(rideId).reason;
    }

    /** Whether the passenger has the driver among the favourites. */
    public synchronized boolean isFavourite(String email, String driverId) {
        return findByEmail(email).favourites.contains(driverId);
    }

    /** The passenger's name, rating and comment of a ride, as stored. */
    public synchronized String describe(String email, String rideId) {
        Account account = findByEmail(email);
        Ride ride = rideId != null ? mRides.get(rideId) : null;
        return account.name + "|" + account.email + "|" + (ride != null ? ride.rating + "|" + ride.ratingComment : "");
    }

    /** Whether the passenger's app holds a hub stream. */
    public synchronized boolean isHubConnected(String email) {
        Account account = findByEmail(email);
        return account != null && !account.hubStreams.isEmpty();
    }

    // ---- stand-in-only endpoints ----

    private Object stub(String path, Map<String, String> query) throws HttpError {
        if (path.equals("/Stub/Sms")) {
            for (Account account : mAccounts.values()) {
                if (account.phone.equals(query.get("phone")) && account.code != null) {
                    return mGson.toJson(account.code);
                }
            }
            throw error(404, "No code was texted to that number");
        }
        if (path.equals("/Stub/Message")) {
            sendToPassenger(findByEmail(query.get("email")), "Message", new HubArgs(query.get("text")));
            return null;
        }
        Ride ride = mRides.get(query.get("rideId"));
        if (ride == null) {
            throw error(404, "No such ride");
        }
        Account account = mAccounts.get(ride.passengerId);
        Driver driver = mDrivers.get(ride.driverId);
        switch (path) {
            case "/Stub/Driver/Accept":
                ride.status = "ongoing";
                ride.accepted = true;
                sendToPassenger(account, "RideAccepted", new HubArgs(rideJson(ride)));
                return null;
            case "/Stub/Driver/Decline":
                ride.status = "declined";
                free(ride);
                sendToPassenger(account, "DriverDeclinedRide", new HubArgs());
                return null;
            case "/Stub/Driver/NoResponse":
                ride.status = "missed";
                free(ride);
                sendToPassenger(account, "NoResponseFromDriver", new HubArgs());
                return null;
            case "/Stub/Driver/Delay":
                sendToPassenger(account, "ChanceOnNoDriverFound", new HubArgs("Finding a driver takes longer than usual"));
                return null;
            case "/Stub/Driver/Cancel":
                ride.status = "canceled";
                free(ride);
                sendToPassenger(account, "DriverCanceledRide", new HubArgs(ride.id));
                return null;
            case "/Stub/Driver/LookForOther": {
                free(ride);
                ride.passedOn.add(driver.id);
                Driver other = nearestDriver(ride.lat, ride.lng, ride.passedOn);
                if (other == null || distance(ride.lat, ride.lng, other.lat, other.lng) > MAX_DRIVER_DISTANCE) {
                    ride.status = "missed";
                    sendToPassenger(account, "NoDriverFound", new HubArgs());
                } else {
                    ride.driverId = other.id;
                    ride.status = "pending";
                    ride.accepted = false;
                    other.available = false;
                    sendToPassenger(account, "LookingForOther", new HubArgs(ride.id));
                }
                return null;
            }
            case "/Stub/Driver/End": {
                ride.status = "ended";
                ride.endDate = new Date();
                free(ride);
                JsonObject response = new JsonObject();
                response.addProperty("RideId", ride.id);
                response.addProperty("ShowRating", Boolean.parseBoolean(query.get("rating")));
                sendToPassenger(account, "DriverEndedRideResponse", new HubArgs(response));
                return null;
            }
            case "/Stub/Driver/Move":
                driver.lat = Double.parseDouble(query.get("lat"));
                driver.lng = Double.parseDouble(query.get("lng"));
                return null;
            default:
                throw error(404, "No such driver action: " + path);
        }
    }

    // ---- maps web services ----

    private JsonObject maps(String path, Map<String, String> query) {
        // No key parameter is checked here, while Google's web services answer REQUEST_DENIED
        // without a valid key.
        JsonObject answer = new JsonObject();
        switch (path) {
            case "/maps/api/geocode/json": {
                List<Address> found = new ArrayList<>();
                if (query.containsKey("latlng")) {
                    String[] point = query.get("latlng").split(",");
                    Address nearest = null;
                    for (Address address : mAddresses) {
                        if (nearest == null || distance(Double.parseDouble(point[0]), Double.parseDouble(point[1]), address.lat, address.lng)
                                < distance(Double.parseDouble(point[0]), Double.parseDouble(point[1]), nearest.lat, nearest.lng)) {
                            nearest = address;
                        }
                    }
                    // Reverse geocoding always gives exactly one result here: the nearest shipped
                    // address, however far away it is. Google's service can give several results
                    // or none.
                    found.add(nearest);
                } else {
                    // Forward geocoding only searches the shipped address list and keeps addresses
                    // whose text holds every query word, unlike Google's worldwide geocoder.
                    found.addAll(matching(query.get("address")));
                }
                JsonArray results = new JsonArray();
                for (Address address : found) {
                    JsonObject result = new JsonObject();
                    result.addProperty("formatted_address", address.formatted());
                    JsonArray components = new JsonArray();
                    // The long and short names are the same text here, while Google often gives a
                    // shorter short name, such as a country code.
                    components.add(component(address.number, address.number, "street_number"));
                    components.add(component(address.street, address.street, "route"));
                    components.add(component(address.postalCode, address.postalCode, "postal_code"));
                    components.add(component(address.city, address.city, "locality"));
                    components.add(component(address.country, address.country, "country"));
                    result.add("address_components", components);
                    JsonObject geometry = new JsonObject();
                    JsonObject location = new JsonObject();
                    location.addProperty("lat", address.lat);
                    location.addProperty("lng", address.lng);
                    geometry.add("location", location);
                    result.add("geometry", geometry);
                    results.add(result);
                }
                answer.add("results", results);
                answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
                return answer;
            }
            case "/maps/api/directions/json": {
                String[] from = query.get("origin").split(",");
                String[] to = query.get("destination").split(",");
                // The distance is the straight great-circle line, not a road route as Google's
                // Directions service gives, and the status is always OK. The duration divides this
                // distance by a fixed city speed: 5000 m at about 6.94 m/s gives 720 s.
                double metres = distance(Double.parseDouble(from[0]), Double.parseDouble(from[1]), Double.parseDouble(to[0]), Double.parseDouble(to[1]));
                JsonObject leg = new JsonObject();
                JsonObject duration = new JsonObject();
                duration.addProperty("value", (int) Math.round(metres / CITY_SPEED));
                leg.add("duration", duration);
                JsonObject distance = new JsonObject();
                distance.addProperty("value", (int) Math.round(metres));
                leg.add("distance", distance);
                JsonArray legs = new JsonArray();
                legs.add(leg);
                JsonObject route = new JsonObject();
                route.add("legs", legs);
                JsonArray routes = new JsonArray();
                routes.add(route);
                answer.add("routes", routes);
                answer.addProperty("status", "OK");
                return answer;
            }
            case "/maps/api/place/autocomplete/json": {
                JsonArray predictions = new JsonArray();
                // Predictions come only from the shipped addresses, and every word must appear in
                // the address; Google predicts from its own place data as the user types.
                for (Address address : matching(query.get("input"))) {
                    JsonObject prediction = new JsonObject();
                    prediction.addProperty("description", address.formatted());
                    // The place id here is the address's index in the list, not one of Google's
                    // opaque place ids.
                    prediction.addProperty("place_id", Integer.toString(mAddresses.indexOf(address)));
                    predictions.add(prediction);
                }
                answer.add("predictions", predictions);
                answer.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
                return answer;
            }
            default:
                throw new IllegalArgumentException("No such maps service: " + path);
        }
    }

    /** The addresses whose formatted text holds every word of the query. */
    private List<Address> matching(String text) {
        List<Address> found = new ArrayList<>();
        String[] words = String.valueOf(text).toLowerCase(Locale.ROOT).replace(",", " ").trim().split("\\s+");
        for (Address address : mAddresses) {
            String formatted = address.formatted().toLowerCase(Locale.ROOT);
            boolean all = !words[0].isEmpty();
            for (String word : words) {
                all &= formatted.contains(word);
            }
            if (all) {
                found.add(address);
            }
        }
        return found;
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", longName);
        component.addProperty("short_name", shortName);
        JsonArray types = new JsonArray();
        types.add(type);
        component.add("types", types);
        return component;
    }
}
