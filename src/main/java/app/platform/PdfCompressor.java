package app.platform;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.graphics.PDXObject;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;

/**
 * Rewrites a PDF with every image of every page re-encoded as JPEG at the given quality (0-100).
 */
public class PdfCompressor {
    private final String src;
    private final String dest;
    private final int quality;

    public PdfCompressor(String src, String dest, int quality) {
        this.src = src;
        this.dest = dest;
        this.quality = quality;
    }

    public void compress() throws IOException {
        PDFBoxResourceLoader.init(AppConfig.context);
        try (PDDocument doc = PDDocument.load(new File(src))) {
            for (PDPage page : doc.getPages()) {
                PDResources resources = page.getResources();
                for (COSName name : resources.getXObjectNames()) {
                    PDXObject xObject = resources.getXObject(name);
                    if (xObject instanceof PDImageXObject) {
                        PDImageXObject image = (PDImageXObject) xObject;
                        resources.put(name, JPEGFactory.createFromImage(doc, image.getImage(), quality / 100f));
                    }
                }
            }
            doc.save(dest);
        }
    }
}
