// Part of the replacement for the app's servers, for runs here (stubs/): the booking server's work.
// It keeps the stations, trains, wagons and outlets of stubs/data and, in memory for the run, the
// searches, bookings, seats and payments, and answers each operation from them.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Railway {
    /** An answer with a non-zero err_code. */
    public static class Refusal extends Exception {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Train {
        String number, name, from, to, departs, arrives, days;
        List<Wagon> wagons = new ArrayList<>();
    }

    static class Wagon {
        String wagonClass, number, classCode, subclass;
        int fare, rows;
        String letters;

        String id() {
            return wagonClass + "-" + number;
        }
    }

    static class Outlet {
        String id, pin, key;
        long balance;
    }

    static class Booking {
        String code, transaction, date, subclass, status = "BOOKED";
        Train train;
        int adults, children, infants, fareAdult, fareChild, fareInfant, normalSales, extraFee, discount;
        String[] adultNames, childNames, infantNames;
        List<String[]> seats = new ArrayList<>(); // wagon class, wagon number, row, letter

        int total() {
            return normalSales + extraFee + discount;
        }
    }

    static final int EXTRA_FEE = 7500;
    static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    final Map<String, String> stations = new LinkedHashMap<>();
    final Map<String, Train> trains = new LinkedHashMap<>();
    final Map<String, Outlet> outlets = new HashMap<>();
    final Map<String, Booking> bookings = new HashMap<>();
    /** Seats taken, by date and train: "wagonClass-number/rowLetter". */
    final Map<String, Set<String>> taken = new HashMap<>();
    final Set<String> searches = new HashSet<>();
    private final Random random = new Random();
    private int transactions = 1000;

    public Railway(Path data) throws IOException {
        for (String[] f : rows(data.resolve("stations.txt"))) stations.put(f[0], f[1]);
        for (String[] f : rows(data.resolve("trains.txt"))) {
            Train t = new Train();
            t.number = f[0]; t.name = f[1]; t.from = f[2]; t.to = f[3]; t.departs = f[4]; t.arrives = f[5]; t.days = f[6];
            trains.put(t.number, t);
        }
        for (String[] f : rows(data.resolve("wagons.txt"))) {
            Wagon w = new Wagon();
            w.wagonClass = f[1]; w.number = f[2]; w.classCode = f[3]; w.subclass = f[4];
            w.fare = Integer.parseInt(f[5]); w.rows = Integer.parseInt(f[6]); w.letters = f[7];
            trains.get(f[0]).wagons.add(w);
        }
        for (String[] f : rows(data.resolve("outlets.txt"))) {
            Outlet o = new Outlet();
            o.id = f[0]; o.pin = f[1]; o.key = f[2]; o.balance = Long.parseLong(f[3]);
            outlets.put(o.id, o);
        }
    }

    private static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\\|"));
        return rows;
    }

    /** Field counts and, for each, where the outlet ID (PIN after it) and the request key stand. */
    private static final Map<String, int[]> SHAPES = Map.of(
            "signon", new int[] {5, 0, 3}, "get_schedule", new int[] {8, 3, 6},
            "cekavbfare_desktop", new int[] {22, 10, 20}, "new_book", new int[] {38, 22, 35},
            "get_seat_null", new int[] {9, 4, 7}, "manual_seat", new int[] {10, 4, 8},
            "cancel_book", new int[] {8, 2, 6}, "payment", new int[] {27, 20, 24},
            "inquiry_code_desktop", new int[] {6, 1, 4}, "payment_code_desktop", new int[] {6, 1, 4});

    public synchronized JSONObject answer(String op, String fields) throws Exception {
        if (op.equals("get_org")) return origins();
        int[] shape = SHAPES.get(op);
        if (shape == null) throw new Refusal("90", "Operasi tidak dikenal: " + op);
        String[] f = fields.split(":", -1);
        if (f.length != shape[0]) throw new Refusal("91", "Format permintaan " + op + " salah.");
        Outlet outlet = outlets.get(f[shape[1]].toUpperCase());
        String key = f[shape[2]].replaceAll("^-|-$", "");
        if (outlet == null || !outlet.pin.equals(f[shape[1] + 1]) || !outlet.key.equals(key))
            throw new Refusal("10", "ID outlet, PIN atau request key salah.");
        switch (op) {
            case "signon": return ok().put("balance", outlet.balance);
            case "get_schedule": return schedule(f[0], f[1], f[2]);
            case "cekavbfare_desktop": return fare(f);
            case "new_book": return book(f);
            case "get_seat_null": return seatMap(train(f[2]), date(f[3]));
            case "manual_seat": return moveSeats(f);
            case "cancel_book": return cancel(f);
            case "payment":
                if (!seatsOf(booking(f[0])).equals(seatList(f[13])))
                    throw new Refusal("39", "Data kursi " + f[13] + " tidak sesuai dengan booking " + f[0] + ".");
                return pay(booking(f[0]), outlet, f[22]);
            case "inquiry_code_desktop": return ok().put("struk", Receipt.html(booking(f[0])));
            default: return pay(booking(f[0]), outlet, null);
        }
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("err_code", 0);
    }

    private JSONObject origins() throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> s : stations.entrySet()) list.put(new JSONArray().put(s.getKey()).put(s.getValue()));
        return ok().put("origination", list).put("destination", list);
    }

    private LocalDate date(String text) throws Exception {
        try {
            return LocalDate.parse(text, DAY);
        } catch (Exception e) {
            throw new Refusal("20", "Tanggal " + text + " tidak valid.");
        }
    }

    private Train train(String number) throws Exception {
        Train t = trains.get(number);
        if (t == null) throw new Refusal("21", "Kereta " + number + " tidak ditemukan.");
        return t;
    }

    private boolean runs(Train t, LocalDate date) {
        LocalDate today = LocalDate.now();
        return !date.isBefore(today) && !date.isAfter(today.plusDays(90))
                && t.days.indexOf('0' + date.getDayOfWeek().getValue()) >= 0;
    }

    private Set<String> taken(Train t, LocalDate date) {
        return taken.computeIfAbsent(date + "|" + t.number, k -> new HashSet<>());
    }

    private int seatsLeft(Train t, LocalDate date, String subclass) {
        int left = 0;
        for (Wagon w : t.wagons)
            if (w.subclass.equals(subclass))
                for (int row = 1; row <= w.rows; row++)
                    for (char letter : w.letters.toCharArray())
                        if (!taken(t, date).contains(w.id() + "/" + row + letter)) left++;
        return left;
    }

    private JSONObject schedule(String from, String to, String day) throws Exception {
        if (!stations.containsKey(from) || !stations.containsKey(to))
            throw new Refusal("22", "Stasiun tidak dikenal.");
        LocalDate date = date(day);
        JSONArray rows = new JSONArray();
        for (Train t : trains.values()) {
            if (!t.from.equals(from) || !t.to.equals(to) || !runs(t, date)) continue;
            Map<String, Wagon> classes = new LinkedHashMap<>();
            for (Wagon w : t.wagons) classes.putIfAbsent(w.subclass, w);
            JSONArray items = new JSONArray();
            for (Wagon w : classes.values())
                items.put(new JSONArray().put(w.subclass).put(String.valueOf(seatsLeft(t, date, w.subclass)))
                        .put(w.classCode).put(w.fare).put(w.wagonClass).put("").put(""));
            rows.put(new JSONArray().put(t.number).put(t.name).put(t.departs).put(t.arrives)
                    .put(stations.get(from)).put(stations.get(to)).put(items));
        }
        if (rows.length() == 0)
            throw new Refusal("23", "Tidak ada jadwal kereta " + stations.get(from) + " - " + stations.get(to) + " pada tanggal " + day + ".");
        String mid = Long.toString(Math.abs(random.nextLong()), 36);
        searches.add(mid);
        return ok().put("mid", mid).put("schedule", rows);
    }

    private Wagon subclass(Train t, String subclass) throws Exception {
        for (Wagon w : t.wagons) if (w.subclass.equals(subclass)) return w;
        throw new Refusal("24", "Subkelas " + subclass + " tidak ada pada kereta " + t.name + ".");
    }

    /** Checks a search's train, date, class and seats; the fares for its passengers. */
    private int[] trip(Train t, LocalDate date, String subclass, int adults, int children, String mid) throws Exception {
        if (!searches.contains(mid)) throw new Refusal("25", "Sesi pencarian tidak dikenal, ulangi pencarian.");
        if (!runs(t, date)) throw new Refusal("23", "Kereta " + t.name + " tidak berangkat pada tanggal itu.");
        Wagon w = subclass(t, subclass);
        if (adults < 1 || adults > 4 || children < 0 || children > 4)
            throw new Refusal("26", "Jumlah penumpang tidak valid.");
        int left = seatsLeft(t, date, subclass);
        if (left < adults + children)
            throw new Refusal("27", "Kursi subkelas " + subclass + " tersisa " + left + ", tidak cukup untuk " + (adults + children) + " penumpang.");
        return new int[] {w.fare, w.fare * 3 / 4};
    }

    private JSONObject fare(String[] f) throws Exception {
        int adults = Integer.parseInt(f[6]), children = Integer.parseInt(f[7]), infants = Integer.parseInt(f[8]);
        int[] fares = trip(train(f[0]), date(f[3]), f[5], adults, children, f[19]);
        // Infants ride on an adult's lap: they have no fare.
        return ok().put("numpax_adult", adults).put("numpax_child", children).put("numpax_infant", infants)
                .put("price_adult", fares[0]).put("price_child", fares[1]).put("price_infant", "");
    }

    private static String[] names(String list, int count) throws Exception {
        String[] names = new String[count];
        String[] given = list.split(",", -1);
        for (int i = 0; i < count; i++) {
            if (i >= given.length || given[i].isEmpty()) throw new Refusal("28", "Data penumpang tidak lengkap.");
            names[i] = given[i].replace('+', ' ');
        }
        return names;
    }

    private JSONObject book(String[] f) throws Exception {
        Train t = train(f[0]);
        LocalDate date = date(f[3]);
        int adults = Integer.parseInt(f[6]), children = Integer.parseInt(f[7]), infants = Integer.parseInt(f[8]);
        int[] fares = trip(t, date, f[5], adults, children, f[34]);
        if (infants > adults) throw new Refusal("26", "Jumlah bayi melebihi jumlah dewasa.");
        Booking b = new Booking();
        b.train = t; b.date = f[3]; b.subclass = f[5];
        b.adults = adults; b.children = children; b.infants = infants;
        b.adultNames = names(f[10], adults);
        b.childNames = names(f[14], children);
        b.infantNames = names(f[18], infants);
        b.fareAdult = fares[0]; b.fareChild = fares[1];
        b.normalSales = adults * fares[0] + children * fares[1];
        b.extraFee = EXTRA_FEE;
        Set<String> taken = taken(t, date);
        for (Wagon w : t.wagons) {
            if (!w.subclass.equals(b.subclass)) continue;
            for (int row = 1; row <= w.rows; row++)
                for (char letter : w.letters.toCharArray())
                    if (b.seats.size() < adults + children && taken.add(w.id() + "/" + row + letter))
                        b.seats.add(new String[] {w.wagonClass, w.number, String.valueOf(row), String.valueOf(letter)});
        }
        do {
            b.code = Long.toString(0x10000000L + random.nextInt(0x7fffffff), 36).toUpperCase();
        } while (bookings.containsKey(b.code));
        b.transaction = String.valueOf(++transactions);
        bookings.put(b.code, b);
        JSONArray seats = new JSONArray();
        for (String[] s : b.seats) seats.put(new JSONArray().put(s[0]).put(s[1]).put(Integer.parseInt(s[2])).put(s[3]));
        return ok().put("book_code", b.code).put("id_transaksi", b.transaction).put("seat", seats)
                .put("normal_sales", b.normalSales).put("extra_fee", b.extraFee).put("discount", b.discount);
    }

    private JSONObject seatMap(Train t, LocalDate date) throws Exception {
        JSONArray wagons = new JSONArray();
        for (Wagon w : t.wagons) {
            JSONArray seats = new JSONArray();
            for (int row = 1; row <= w.rows; row++)
                for (char letter : w.letters.toCharArray())
                    seats.put(new JSONArray().put(row).put(String.valueOf(letter)).put(w.subclass)
                            .put(taken(t, date).contains(w.id() + "/" + row + letter) ? "1" : "0"));
            wagons.put(new JSONArray().put(w.wagonClass).put(w.number).put(seats));
        }
        return ok().put("seat_null", wagons);
    }

    Booking booking(String code) throws Exception {
        Booking b = bookings.get(code.toUpperCase());
        if (b == null) throw new Refusal("30", "Kode booking " + code + " tidak ditemukan.");
        if (b.status.equals("CANCELLED")) throw new Refusal("31", "Kode booking " + code + " sudah dibatalkan.");
        return b;
    }

    private Booking open(String code, String transaction) throws Exception {
        Booking b = booking(code);
        if (b.status.equals("PAID")) throw new Refusal("32", "Kode booking " + code + " sudah dibayar.");
        if (transaction != null && !transaction.equals(b.transaction))
            throw new Refusal("33", "ID transaksi " + transaction + " sudah tidak berlaku.");
        return b;
    }

    private JSONObject moveSeats(String[] f) throws Exception {
        Booking b = open(f[0], f[6]);
        Wagon wagon = null;
        for (Wagon w : b.train.wagons)
            if (w.wagonClass.equals(f[1]) && w.number.equals(f[2]) && w.subclass.equals(b.subclass)) wagon = w;
        if (wagon == null) throw new Refusal("34", "Gerbong " + f[1] + "-" + f[2] + " tidak tersedia untuk subkelas " + b.subclass + ".");
        String[] wanted = f[3].split(",");
        if (wanted.length != b.seats.size())
            throw new Refusal("35", "Pilih " + b.seats.size() + " kursi, sesuai jumlah penumpang.");
        Set<String> taken = taken(b.train, LocalDate.parse(b.date, DAY));
        Set<String> own = new HashSet<>(seatsOf(b));
        List<String[]> seats = new ArrayList<>();
        for (String seat : wanted) {
            String row = seat.replaceAll("\\D", ""), letter = seat.replaceAll("\\d", "");
            String id = wagon.id() + "/" + row + letter;
            if (row.isEmpty() || Integer.parseInt(row) > wagon.rows || letter.length() != 1 || wagon.letters.indexOf(letter) < 0)
                throw new Refusal("36", "Kursi " + seat + " tidak ada di gerbong " + wagon.id() + ".");
            if (taken.contains(id) && !own.contains(id))
                throw new Refusal("37", "Kursi " + seat + " sudah terisi.");
            seats.add(new String[] {wagon.wagonClass, wagon.number, row, letter});
        }
        taken.removeAll(own);
        b.seats = seats;
        taken.addAll(seatsOf(b));
        b.transaction = String.valueOf(++transactions);
        return ok().put("id_transaksi", b.transaction);
    }

    private static List<String> seatsOf(Booking b) {
        List<String> seats = new ArrayList<>();
        for (String[] s : b.seats) seats.add(s[0] + "-" + s[1] + "/" + s[2] + s[3]);
        return seats;
    }

    /** "EKS-1/5A,EKS-1/5B" or "EKS-1/5A,5B" as wagon/seat items. */
    private static List<String> seatList(String text) {
        List<String> seats = new ArrayList<>();
        String wagon = "";
        for (String item : text.split(",")) {
            if (item.contains("/")) wagon = item.substring(0, item.indexOf('/'));
            seats.add(wagon + "/" + item.substring(item.indexOf('/') + 1));
        }
        return seats;
    }

    private JSONObject cancel(String[] f) throws Exception {
        Booking b = open(f[0], f[4]);
        if (f[1].isBlank()) throw new Refusal("38", "Alasan pembatalan harus diisi.");
        Set<String> taken = taken(b.train, LocalDate.parse(b.date, DAY));
        taken.removeAll(seatsOf(b));
        b.status = "CANCELLED";
        return ok();
    }

    private JSONObject pay(Booking b, Outlet outlet, String transaction) throws Exception {
        open(b.code, transaction);
        if (outlet.balance < b.total())
            throw new Refusal("40", "Saldo outlet tidak mencukupi untuk membayar Rp. " + b.total() + ".");
        outlet.balance -= b.total();
        b.status = "PAID";
        return ok().put("url_struk", b.code + ".pdf");
    }

    /** The receipt of a paid booking, or null. */
    public synchronized Booking paid(String code) {
        Booking b = bookings.get(code.toUpperCase());
        return b != null && b.status.equals("PAID") ? b : null;
    }
}
