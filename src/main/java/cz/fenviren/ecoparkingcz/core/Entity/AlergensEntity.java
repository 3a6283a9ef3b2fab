/*
 * Holds fourteen independent boolean flags, each with a plain getter and setter. A new instance
 * has every flag false, and no code here ties one flag to another, so any combination can be
 * stored.
 */
package cz.fenviren.ecoparkingcz.core.Entity;

public class AlergensEntity {

    /**
     * The fields have package access, so other classes in this package can read and write them
     * directly without the setters. The getters use the "is" prefix that bean-style tools look for
     * on booleans.
     */
    boolean lepek;
    boolean korys;
    boolean vejce;
    boolean ryby;
    boolean arasidy;
    boolean soja;
    boolean mleko;
    boolean skorabky;
    boolean celer;
    boolean horcice;
    boolean sezam;
    boolean sira;
    boolean lupina;
    boolean mekkys;

    public boolean isLepek() {
        return lepek;
    }

    public void setLepek(boolean lepek) {
        this.lepek = lepek;
    }

    public boolean isKorys() {
        return korys;
    }

    public void setKorys(boolean korys) {
        this.korys = korys;
    }

    public boolean isVejce() {
        return vejce;
    }

    public void setVejce(boolean vejce) {
        this.vejce = vejce;
    }

    public boolean isRyby() {
        return ryby;
    }

    public void setRyby(boolean ryby) {
        this.ryby = ryby;
    }

    public boolean isArasidy() {
        return arasidy;
    }

    public void setArasidy(boolean arasidy) {
        this.arasidy = arasidy;
    }

    public boolean isSoja() {
        return soja;
    }

    public void setSoja(boolean soja) {
        this.soja = soja;
    }

    public boolean isMleko() {
        return mleko;
    }

    public void setMleko(boolean mleko) {
        this.mleko = mleko;
    }

    public boolean isSkorabky() {
        return skorabky;
    }

    public void setSkorabky(boolean skorabky) {
        this.skorabky = skorabky;
    }

    public boolean isCeler() {
        return celer;
    }

    public void setCeler(boolean celer) {
        this.celer = celer;
    }

    public boolean isHorcice() {
        return horcice;
    }

    public void setHorcice(boolean horcice) {
        this.horcice = horcice;
    }

    public boolean isSezam() {
        return sezam;
    }

    public void setSezam(boolean sezam) {
        this.sezam = sezam;
    }

    public boolean isSira() {
        return sira;
    }

    public void setSira(boolean sira) {
        this.sira = sira;
    }

    public boolean isLupina() {
        return lupina;
    }

    public void setLupina(boolean lupina) {
        this.lupina = lupina;
    }

    public boolean isMekkys() {
        return mekkys;
    }

    public void setMekkys(boolean mekkys) {
        this.mekkys = mekkys;
    }
}
