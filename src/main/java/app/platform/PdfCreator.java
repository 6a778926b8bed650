package app.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes PDFs with pdfbox-android: images one per page, or plain text on A4 pages.
 */
public class PdfCreator {
    private static final String FONT = "com/tom_roush/pdfbox/resources/ttf/LiberationSans-Regular.ttf";
    private static final float FONT_SIZE = 12f;
    private static final float LEADING = 16f;
    private static final float MARGIN = 50f;

    /**
     * One page per image, each page the size of its image.
     */
    public File createPdf(List<String> images, String pdfPath) throws IOException {
        PDFBoxResourceLoader.init(AppConfig.context);
        try (PDDocument doc = new PDDocument()) {
            for (String path : images) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                PDImageXObject image = JPEGFactory.createFromImage(doc, bitmap);
                PDPage page = new PDPage(new PDRectangle(bitmap.getWidth(), bitmap.getHeight()));
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.drawImage(image, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                }
                bitmap.recycle();
            }
            doc.save(pdfPath);
        }
        return new File(pdfPath);
    }

    /**
     * The text on as many A4 pages as needed, one line per text line, long lines wrapped. Characters
     * the font has no glyph for are written as '?'.
     */
    public static void createPdf(String pdfPath, String text) throws IOException {
        PDFBoxResourceLoader.init(AppConfig.context);
        try (PDDocument doc = new PDDocument()) {
            PDType0Font font;
            try (InputStream in = PDFBoxResourceLoader.getStream(FONT)) {
                font = PDType0Font.load(doc, in);
            }
            float width = PDRectangle.A4.getWidth() - 2 * MARGIN;
            List<String> lines = new ArrayList<>();
            for (String line : text.replace("\r", "").replace("\t", "    ").split("\n", -1)) {
                wrap(font, encodable(font, line), width, lines);
            }
            int perPage = (int) ((PDRectangle.A4.getHeight() - 2 * MARGIN) / LEADING);
            for (int i = 0; i < lines.size(); i += perPage) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    content.setFont(font, FONT_SIZE);
                    content.setLeading(LEADING);
                    content.newLineAtOffset(MARGIN, PDRectangle.A4.getHeight() - MARGIN - FONT_SIZE);
                    for (String line : lines.subList(i, Math.min(i + perPage, lines.size()))) {
                        content.showText(line);
                        content.newLine();
                    }
                    content.endText();
                }
            }
            doc.save(pdfPath);
        }
    }

    private static String encodable(PDType0Font font, String line) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < line.length(); ) {
            int codePoint = line.codePointAt(i);
            String ch = new String(Character.toChars(codePoint));
            try {
                font.encode(ch);
                builder.append(ch);
            } catch (IllegalArgumentException e) {
                builder.append('?');
            }
            i += Character.charCount(codePoint);
        }
        return builder.toString();
    }

    private static void wrap(PDType0Font font, String line, float width, List<String> lines) throws IOException {
        int start = 0;
        for (int end = 1; end <= line.length(); end++) {
            if (end - start > 1 && font.getStringWidth(line.substring(start, end)) / 1000 * FONT_SIZE > width) {
                lines.add(line.substring(start, end - 1));
                start = end - 1;
            }
        }
        lines.add(line.substring(start));
    }
}
