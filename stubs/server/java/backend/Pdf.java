/*
 * Builds a one-page PDF in memory: page writes up to 50 record fields as text lines, then numbers
 * five objects and records each one's byte offset for the xref table, which is exact because
 * escape leaves only ASCII.
 */
package backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/** Stand-in for the backend's PDF reports: a one-page PDF 1.4 listing a record's fields in Helvetica. */
final class Pdf {
    private Pdf() {
    }

    static byte[] page(String title, JSONObject record) {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 50 790 Td (").append(escape(title)).append(") Tj\n/F1 11 Tf 0 -30 Td\n");
        int lines = 0;
        for (Iterator<String> it = record.keys(); it.hasNext() && lines < 50; lines++) {
            String key = it.next();
            text.append('(').append(escape(key + ": " + record.opt(key))).append(") Tj 0 -14 Td\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** PDF string text: printable ASCII only, with ( ) \ escaped. */
    private static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') out.append('\\').append(c);
            else out.append(c >= 32 && c < 127 ? c : '?');
        }
        return out.toString();
    }
}
