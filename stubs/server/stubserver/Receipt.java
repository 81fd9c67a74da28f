// Part of the replacement for the app's servers, for runs here (stubs/): a booking's receipt, as
// the HTML that the inquiry shows and as the PDF that the receipt path serves (Apache PDFBox).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public class Receipt {
    static List<String> lines(Railway.Booking b) {
        List<String> lines = new ArrayList<>();
        lines.add("STRUK KODE BOOKING " + b.code + (b.status.equals("PAID") ? " (LUNAS)" : " (BELUM DIBAYAR)"));
        lines.add(b.train.number + " " + b.train.name + " subkelas " + b.subclass);
        lines.add(b.train.from + " " + b.train.departs + " - " + b.train.to + " " + b.train.arrives + ", " + b.date);
        for (int i = 0; i < b.seats.size(); i++) {
            String[] s = b.seats.get(i);
            String name = i < b.adults ? b.adultNames[i] : b.childNames[i - b.adults];
            lines.add(name + ": " + s[0] + "-" + s[1] + " kursi " + s[2] + s[3]);
        }
        for (String infant : b.infantNames) lines.add(infant + ": bayi");
        lines.add("Harga Rp. " + b.normalSales + ", biaya Rp. " + b.extraFee + ", diskon Rp. " + b.discount);
        lines.add("Total Rp. " + b.total());
        return lines;
    }

    public static String html(Railway.Booking b) {
        StringBuilder html = new StringBuilder("<html><body>");
        for (String line : lines(b))
            html.append("<p>").append(line.replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        return html.append("</body></html>").toString();
    }

    public static byte[] pdf(Railway.Booking b) throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                text.setLeading(16);
                text.newLineAtOffset(50, 740);
                for (String line : lines(b)) {
                    text.showText(line);
                    text.newLine();
                }
                text.endText();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }
}
