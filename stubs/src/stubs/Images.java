package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Backend stand-in, offers and placeholder images: b2c/get-specialOffers-mobile over
 * stubs/data/offers (an offer has one banner per colour), and one plain solid-colour PNG per
 * airline logo and offer banner, drawn when asked for.
 */
public final class Images {

    private static final String LOGOS = "assets/airlineImages/", OFFERS = "assets/offers/";

    private Images() {
    }

    static void register() {
        StandIns.post("b2c/get-specialOffers-mobile", r -> offers());
        StandIns.prefix(LOGOS, r -> {
            String code = r.path.substring(LOGOS.length()).replace(".png", "");
            // A carrier's own hue, so logos tell carriers apart.
            return FlightSearch.airlineName(code).equals(code) ? missing()
                    : png(Color.getHSBColor((code.hashCode() & 0xff) / 255f, 0.65f, 0.85f), 96, 96);
        });
        StandIns.prefix(OFFERS, r -> {
            // <offer id>-<banner number>.png
            String[] name = r.path.substring(OFFERS.length()).replace(".png", "").split("-");
            for (String[] o : StandIns.rows("offers")) {
                String[] colours = o[2].split(" +");
                if (name.length == 2 && o[0].equals(name[0]) && name[1].matches("[1-9]\\d*")
                        && Integer.parseInt(name[1]) <= colours.length)
                    return png(new Color(Integer.parseInt(colours[Integer.parseInt(name[1]) - 1], 16)), 640, 280);
            }
            return missing();
        });
    }

    static JsonObject offers() {
        JsonArray list = new JsonArray();
        for (String[] o : StandIns.rows("offers")) {
            JsonObject offer = new JsonObject();
            offer.addProperty("offerId", o[0]);
            offer.addProperty("offerTitle", o[1]);
            JsonArray images = new JsonArray();
            for (int k = 1; k <= o[2].split(" +").length; k++) images.add(OFFERS + o[0] + "-" + k + ".png");
            offer.add("offerImage", images);
            list.add(offer);
        }
        JsonObject r = StandIns.status(200, "Success");
        r.add("specialOfferModels", list);
        return r;
    }

    private static StandIns.Reply missing() {
        return new StandIns.Reply(404, "text/plain", new byte[0]);
    }

    static StandIns.Reply png(Color colour, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StandIns.Reply(200, "image/png", out.toByteArray());
    }
}
