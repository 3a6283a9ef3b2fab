package cz.fenviren.ecoparkingcz.core.Entity;

/**
 * One licensed module as listed in the licence details: its name, icon (drawable resource id),
 * the web page that describes it and whether the licence has it active.
 */
public class Modul {

    private String name;

    private int image;

    private String url;

    private boolean active;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
