import processing.core.PApplet;
import processing.core.PFont;


public class Xelyx_diffusion_Effusivite6 extends PApplet {

// variable modifiable (realiste ) = 5 mm
float h = 0.005f;
// variable modifiable = 3,75 secondes de simulation ; au plus h²/2/3.2e-6 pour que tout rapport reste >= 2 
float k = 3.75f;
// 5 mm , pas de temps 3,75 secondes 
boolean locked = false;

/**
 * (int) truncates the value: 0.005·1000 gives 5 mm per spatial step, and so 10 pixels per step.
 */
int pasEnMm = (int) (h*1000);
int mmEnPixel = 2; // deux pixels = 1 mm
int pasEnPixel = pasEnMm*mmEnPixel;

int marge = 30; //  espace a gauche et a droite de la zone tracee
// les distances en mm 
int lB40_pas, lmat_pas, lmor_pas, lgra_pas, lB40_mm, lmat_mm, lmor_mm, lgra_mm , largeMur_mm , largeur_mm;
int largeur_pas, largeMur_pas, largeMur_pix;

// creation du tableau  TableTemperatures qui va contenir les differentes temperatures internes du mur .

float [] TableTemperatures = new float[200];
float [] TableTempProvisoire = new float[200];
float [] TableTempDepart = new float[200];
float [] tempExterne = new float[5000];
float [] tempFeu = new float[5000];

// etat =  Start ou  pause;
String etat;




// Hbrique designe le rapport entre le  pas de temps et le pas en longueur dans la matiere de la brique (rapport du type O / 8)
// Hbrique= h² /k /diffusivite thermique  = h² /k /(conductibilite thermique/ capacite calorifique)
float Hgranit =  h*h/k/1.6e-6f ;
/**
 * Ratio = h²/(k·diffusivity). With h = 0.005 m and k = 3.75 s, h²/k ≈ 6.67e-6, so brick gives
 * 6.67e-6/0.8e-6 ≈ 8.33 and granite 6.67e-6/1.6e-6 ≈ 4.17.
 */
float Hbrique =  h*h/k/0.8e-6f ;
float Hbriquo =  h*h/k/0.7e-6f ;
float Hmortier = h*h/k/0.7e-6f ;
float Hmat = h*h/k/0.36e-6f ;
float Hair = h*h/k/0.15e-6f;

int couleur = 50;

// variables pour garder le temps .
float secondes = 0.0f;
int minutes;
float heuref;
float tempSur;
float tempdephasage, valCoefEchange;

float	dephasage; 
int heure = 0, mn;



// position de la courbe sur l'ecran selon la position des murs dans le mur
int e1;
float tf;


//variables pour afficher les caracteres 
PFont font16, font12;

// dessins des tirettes servant a modifier les parametres des murs

Tirette CoefEchange,capacitHabillage,conductiHabillage, capacitGranit, conductiGranit,epaisMat,epaisB40,epaisMor,epaisGra;
RectButton boutonGo;

public void setup() {
  size(900,850);
 
  font16 = loadFont("Arial16.vlw");
  font12 = loadFont("Arial12.vlw");

  CoefEchange = new Tirette (700,540,160, 4,50,"coef d'echange = ",20,1,font12);
  epaisB40 = new Tirette (30,480,120, 110,180,"B40N",115,5,font12);
  epaisMat = new Tirette (190,480,120, 4,35," Mat",5,5,font12);
  epaisMor = new Tirette (350,480,120, 10,50,"mortier",25,5,font12);
  epaisGra = new Tirette (510,480,120, 90,200,"Granit",110,10,font12);
  capacitHabillage = new Tirette (350,510,120,1000,2300,"capacite kJ/m3/K",1650,1,font12);
  conductiHabillage = new Tirette (350,540,120,0.3f,3,"conductive W/m/K",1.15f,0.01f,font12);
  capacitGranit = new Tirette (510,510,120,1000,2300,"capacite kJ/m3/K",1820,1,font12);
  conductiGranit  = new Tirette (510,540,120,1.1f,3.2f,"conductive W/m/K",3.0f,0.01f,font12);

boutonGo  = new RectButton (700,560,160,100,190,125) ;

} 

public void draw() {
  background(200,200,250);
  // While secondes is 0 the setup phase runs. The sliders are live, and the geometry, the ratios
  // and the initial profile are rebuilt on every frame until start sets secondes to 1.
  if (secondes == 0) {
    fill (250,180,180);
    rect(10, 550,860,120); 
    boutonGo.display();
  CoefEchange.actualiser();
 
  epaisMat.actualiser();
  lmat_mm = PApplet.parseInt(epaisMat.getValeur());
  lmat_pas = PApplet.parseInt(epaisMat.getValeur()/pasEnMm);
   epaisB40.actualiser();
  lB40_mm = PApplet.parseInt(epaisB40.getValeur());
  lB40_pas = PApplet.parseInt(epaisB40.getValeur()/pasEnMm);
  
  epaisMor.actualiser();
  lmor_mm = PApplet.parseInt(epaisMor.getValeur());
  lmor_pas = PApplet.parseInt(epaisMor.getValeur()/pasEnMm);
  epaisGra.actualiser();
  lgra_mm = PApplet.parseInt(epaisGra.getValeur());
  lgra_pas = PApplet.parseInt(epaisGra.getValeur()/pasEnMm);
  largeMur_mm = lmat_mm+lB40_mm+lmor_mm+lgra_mm;
  largeur_mm = largeMur_mm+5;
  largeur_pas = largeur_mm/pasEnMm;
  largeMur_pas =largeMur_mm/pasEnMm;
  largeMur_pix = largeMur_mm*mmEnPixel;
  
  valCoefEchange = CoefEchange.getValeur();
  // Here Hair is taken as h²/k divided directly by the exchange coefficient, not by a diffusivity.
  Hair= h*h/k/valCoefEchange;
  
  capacitHabillage.actualiser();
  conductiHabillage.actualiser();
  capacitGranit.actualiser();
  conductiGranit.actualiser();
  // Capacity is entered in kJ/m3/K, so it is multiplied by 1000 to get J/m3/K before dividing
  // conductivity by it. With the defaults, diffusivity = 1.15/1650000 ≈ 7e-7 and the ratio is ≈
  // 9.6. For granite at 3.2/1000000 the ratio is ≈ 2.08 and for mortar at 3/1000000 ≈ 2.22, both at least 2.
  Hmortier =  h*h/k/(conductiHabillage.getValeur()/(capacitHabillage.getValeur()*1000));
  Hgranit =  h*h/k/(conductiGranit.getValeur()/(capacitGranit.getValeur()*1000));
 tempExterne[0] = tempSur;
  initialise();
  actualiserBouton(mouseX,mouseY); 
  } 
  else {
   
    // temps ecoule depuis le chauffage
  if (minutes<1440) { // 24 heures d'amplitude de temps 
     fill (155,195,255);
    rect(30, 470,600,350); 
    modifierTemps();
    flambee(); // creation de la flambee
   
  }
 
  else 
  {
    fill (255,195,255);
    rect(30, 470,600,350);
  }
   montrerTempFeu(); 
   montrertempExterne(); 
   
  }


  dessiner();
  
}

public void actualiserBouton(int x,int y){
  
 boutonGo.update();
  if (boutonGo.pressed()) {
 secondes = 1.0f;
  }
 
}

public void modifierTemps(){
  secondes = secondes + k;
  // minutePrecedente keeps the previous minute so that a change of minute can be detected.
  int minutePrecedente = minutes;
  minutes = PApplet.parseInt (secondes / 60.0f);
  heuref = secondes/3600.0f;
  if (PApplet.parseInt(heuref)>heure) heure = PApplet.parseInt(heuref);
 // si la minute change je modifie le tableau des temperatures externe et feu
  
  if(minutes > minutePrecedente){
  // Sampling happens once per simulated minute. Because k = 3.75 s, a minute is passed every 16
  // frames. The arrays hold 5000 entries, and the simulation stops at 1440.
  tempExterne[minutes] = TableTemperatures[largeur_pas];
  tempFeu[minutes] = TableTemperatures[0];
  }
   // Minutes within the current hour, used for the display.
   mn = minutes - 60*heure;
  
}

public void initialise(){
  // definit les temperatures initiales a l'ensemble des tronçons
  int i;
  for (i=0;i<=largeMur_pas; i++) { 
  // This is a linear start-up profile from 150 at the inside face toward 50 at largeur_pas.
  // Integer division by largeur_pas truncates inside the product before the conversion to float.
  TableTemperatures[i] = 150 - 100*i/largeur_pas;
 
  TableTempDepart [i] = TableTemperatures[i];
  }
  // The air node beyond the wall starts 5 degrees below the surface, the same offset that
  // recalculertout keeps.
  TableTemperatures[largeur_pas] = TableTemperatures[largeMur_pas] - 5;
  TableTempDepart[largeur_pas] = TableTemperatures[largeur_pas];
  tempFeu[0] = TableTemperatures[0];

}


public void dessiner(){
  // affiche les temperatures dans le mur .
  fill (255);
  rect(marge,0,largeur_mm*mmEnPixel,450);
   axes();
  stroke(255,0,0);                          // Set line color
   
  int i;

  for (i=0;i<largeur_pas ; i++) {
    line(marge+i*pasEnPixel, 400-0.5f*TableTemperatures[i],marge+(1+i)*pasEnPixel, 400-0.5f*TableTemperatures[i+1]);
   
  }
  fill (0);
  textFont(font16);
 
  text("Dephasage thermique", 700,30);
   text(" dans un mur",730,50);
   fill(150,102,43);
   text("http://www.simulateur.example",700,70);
   text(" auteurAnonyme", 730,85);
   fill (0, 52, 200);
  text(heure+" heure(s) "+mn+" minute(s) ",marge+350,430);
  fill (0);
  text("temperature interne   = "+TableTemperatures[0],20+marge, 400-TableTemperatures[0]*0.5f);
  text("temperature externe = "+TableTemperatures[largeur_pas],largeMur_pix+40, 400-TableTemperatures[largeur_pas]*0.5f);
  
  
}  
public void recalculer(float ratio, int a , int b){
  int w;
  for(w = a; w<=b ; w++){
   // Explicit finite-difference step for one interior node: new T = (T[w+1] + T[w-1])/ratio +
   // T[w]*(1 - 2/ratio). It stays stable only while ratio >= 2; a smaller ratio makes the centre
   // weight negative and the profile oscillates. Callers must pass a >= 1 and b <= largeur_pas -
   // 1, since w-1 and w+1 are read.
   TableTempProvisoire[w] = TableTemperatures[w+1]/ratio + TableTemperatures[w]*(1-2/ratio) + TableTemperatures[w-1]/ratio;
  
  }
} 

public void flambee(){
 // montee jusqu'a 600 degres en 20 minutes, palier, puis decroissance lente
 if (secondes < 1200) tf = 100 + secondes*500/1200;
 else if (secondes < 3000) tf=600;
 else  tf = 60 + 5400000/(secondes + 7000);
  TableTemperatures[0] = tf;
// The provisional array must also receive the fire value, because the copy in recalculertout
// overwrites index 0.
TableTempProvisoire[0] = tf;
    recalculertout();


}


public void recalculertout(){ // calcule les temperatures dans tout le mur

 
 e1= lB40_pas;
  recalculer(Hbrique,1,e1-1);

  // This is an interface node between two materials. Each neighbour is weighted by the ratio of
  // the material on its own side, and the centre keeps whatever weight the two sides leave. Every
  // block reuses the reads of TableTemperatures, so all nodes are updated from the same old state.
  TableTempProvisoire[e1] = TableTemperatures[e1+1]/Hmat + TableTemperatures[e1]*(1-1/Hbrique-1/Hmat) + TableTemperatures[e1-1]/Hbrique; 
 recalculer(Hmat,e1+1,e1+lmat_pas-1);
  e1 = lB40_pas + lmat_pas;
   TableTempProvisoire[e1] = TableTemperatures[e1+1]/Hmortier + TableTemperatures[e1]*(1-1/Hmortier-1/Hmat) + TableTemperatures[e1-1]/Hmat; 
 recalculer(Hmortier,e1+1,e1+lmor_pas-1);
  e1 = lB40_pas + lmat_pas+lmor_pas;
  // The granite block ends at index lB40_pas+lmat_pas+lmor_pas+lgra_pas, which equals largeMur_pas
  // only when each thickness divides evenly by pasEnMm. The slider steps of 5 and 10 mm keep that
  // true while pasEnMm stays at 5.
  TableTempProvisoire[e1] = TableTemperatures[e1+1]/Hgranit + TableTemperatures[e1]*(1-1/Hmortier-1/Hgranit) + TableTemperatures[e1-1]/Hmortier; 
 recalculer(Hgranit,e1+1,e1+lgra_pas-1);
  // This is the outer surface, a convective boundary to air at 20 degrees. It uses T_surface ≈
  // T_inside - coef·h·(T_surface - 20)/conductivity, computed from the previous step.
  e1 = lB40_pas + lmat_pas+lmor_pas + lgra_pas;
  // temperature externe   tempsur = 20c
  TableTempProvisoire [e1] = TableTemperatures[e1-1] - valCoefEchange*h*(TableTemperatures[e1]-20)/conductiGranit.getValeur();
// 5 degres d'ecart  avec la temperature du noeud au dessous  
TableTempProvisoire[1+e1] = TableTempProvisoire[e1] - 5;
 int i;
 // Values are copied back only after every node has been computed, which keeps the scheme
 // explicit. Index 0 was already set by flambee.
 for (i=0; i<=largeur_pas; i++) 
 TableTemperatures[i] = TableTempProvisoire[i];

}

public void axes(){
  
  int i,yLine ;
  float conv = mmEnPixel;
  // trace les bordures du mur 
  line(marge,0,marge,450);
  line(marge+largeMur_pix,0,marge+largeMur_pix,450);
  textFont(font12);
  fill (0);
   stroke(0);
  for(i=0; i<800; i+=50){
    yLine = 400-i/2; 
    line(marge, yLine, marge+marge+largeMur_pix-20, yLine); 
  text(" "+i,marge+largeur_mm*mmEnPixel,yLine+4);
  text(" "+i,0,yLine+4);
  }
  
 line (marge+lB40_mm*conv,0,marge+lB40_mm*conv,400);
 line (marge+(lB40_mm+lmat_mm)*conv,0,marge+(lB40_mm+lmat_mm)*conv,400);
 line(marge +(lB40_mm+lmat_mm+lmor_mm)*conv,0,marge +(lB40_mm+lmat_mm+lmor_mm)*conv,400);
 
}

public void montrertempExterne()
{  // ces longueurs sont un peu outrecuidantes... a corriger                                              
  stroke(255,0,0);                          // Set line color
  int i;
  // Points are plotted every 5 minutes at 0.4 px per minute. Stopping at minutes-6 keeps i+5 on
  // samples that have already been recorded.
  for (i=6;i<minutes-6 ; i+=5) {
    line(marge+0.4f*i, 800 - tempExterne[i]*0.4f,marge+0.4f*(i+5), 800 - tempExterne[i+5]*0.4f);
   
  }
  
 text("temperature externe = "+TableTemperatures[largeur_pas],marge+0.4f*minutes, 800 - tempExterne[minutes]*0.4f);
 // The record is kept of the highest outer temperature and of the time it occurred, minus 20
 // minutes.
 if(tempExterne[minutes]> tempdephasage){
 dephasage = minutes-20;
 tempdephasage = tempExterne[minutes];
 }
  if (minutes >20) {
  text("dephasage =: "+dephasage+" minutes",670,600); 
   text("temperature ext max =: "+tempdephasage,670,620); 
  }
}
public void montrerTempFeu(){
float conv = 0.4f;
textFont(font16);
  stroke(255);
 fill (0);
for(int i=0; i<=700; i+=50){
  line(marge, 800-i*conv, marge+600, 800-i*conv);
 text(" "+i,marge+600,804-i*conv);
 text(" "+i,0,804-i*conv);
}
stroke(0,0,255);
for (int i=6;i<minutes-6 ; i+=5) {
 
    line(marge+conv*i, 800 - tempFeu[i]*conv,marge+conv*(i+5), 800 - tempFeu[i+5]*conv);
  
      }
      
   text("temperature interne   = "+TableTemperatures[0],marge+conv*minutes, 800 - tempFeu[minutes]*conv);
   

}
 
// Define  class Button

class Button {
  int x, y;
  int xsize, ysize;
  int basecolor, highlightcolor;
  int currentcolor;
  boolean over = false;
  boolean pressed = false;
  int decale=0;

  
  public void update() {
    if(over()) {
      currentcolor = highlightcolor;
    }
    else {
      currentcolor = basecolor;
    }
  }
  
  public boolean pressed() {
    if(over) {
      locked = true;
      return true;
    } else {
      locked = false;
      return false;
    }    
  }
  
  public boolean over() {
    return true;
  }
  
  public boolean overRect(int x, int y, int w, int hgt) {
    if (mouseX >= x && mouseX <= x+w && 
        mouseY >= y && mouseY <= y+hgt) {
      if (mousePressed) {
        decale =0;
        return true;
      } else {
        decale=1;
        return false;
      }
    } else {
      decale =0;
      return false;
    }
  }


  public boolean overCircle(int x, int y, int diameter) {
    float disX = x - mouseX;
    float disY = y - mouseY;
    if(sqrt(sq(disX) + sq(disY)) < diameter/2 ) {
      return true;
    } else {
      return false;
    }
  }  
}
// Define subclass RectButton

class RectButton extends Button
  {
    RectButton(int ix, int iy,  int xsize, int ysize, int icolor, int ihighlight) {
      x = ix;
      y = iy;
      this.xsize = xsize;
      this.ysize = ysize;
      basecolor = icolor;
      highlightcolor = ihighlight;
      currentcolor = basecolor;
    } 
  
    public boolean over() {
      // Leaving the button resets decale, and pressing it also resets decale, so the inner face
      // shifts only while the mouse hovers without being pressed.
      if( overRect(x, y, xsize, ysize) ) {
        over = true;
        return true;
      } else {
        over = false;
        return false;
      }
    }
    
    public void display() {
      stroke(50, 50, 255);
      fill(currentcolor);
      rect(x, y, xsize, ysize);
      fill(155, 150, 255);
      rect(x+4+decale, y+4+decale, xsize-8, ysize-8);
      fill(255,0,0);
      textFont(font16);
      text("start",x+xsize/2-16, y+ysize/2+3);
      fill(255);
      text("start",x+xsize/2-17, y+ysize/2+4);
  
    }
  }
 //***************************************************************
 public class Tirette { 

  float xpos,xbut;  // x pos calculated on the fonction
  float longueur; // visible screen version
  int x,y, couleur1, couleur2;  // height des barres des coefficients
  float valmin, valmax, coef, valeur, precision; 
  String titre;
  boolean survol, drag;
  PFont lafonte;
  // precision est l'ecart entre  deux positions du boutton
  public Tirette(int x, int y, float longueurVisible, float valmin, float valmax,
    String titre, float valeur,float precision,PFont lafonte){
    this.x=x;
    this.y=y;
    survol=false;
    drag=false;
    this.longueur = longueurVisible;
    this.valmin=valmin;
    this.valmax=valmax;
    // coef is value units per pixel. For example, (50-4)/160 = 0.2875 for the exchange slider.
    coef=(valmax-valmin)/longueurVisible;
    this.xpos=x+(valeur-valmin)/coef;
    println(coef+" //////    "+xpos);
    this.xbut=x+(valeur-valmin)/coef;
    this.titre=titre;
    this.valeur=valeur;
    this.precision=precision;
    this.lafonte = lafonte;
  }
  
  public void actualiser(){
    if (!mousePressed && drag) drag = false;

    survol = (mouseX > xpos-10 && mouseX < xpos+10 && mouseY>y-10 && mouseY < y+10);
    if (!drag) drag = (survol && mousePressed); 

    if (drag) {
      xbut = constrain(mouseX, x, x+longueur); // position absolu du bouton // already in pixels
    }
    // The knob eases toward the target, covering 1/1.2 of the remaining gap on each frame.
    xpos += (xbut - xpos) / 1.2f;
   
    calculer();        // calcul de la valeur en fonction de la position du curseur dans la bande
    dessinerbarre();
  }
  
  
  public void calculer(){
      valeur = valmin+(xpos -x)*coef;
      // approximation de la valeur selon la precision
      valeur = Math.round(valeur/precision)*precision;
   
  }
  
    public float getValeur(){
    
    return valeur;
  }
  
  public void setValeur(float valeur){
   xpos=x + (valeur-valmin)/coef;
    xbut = xpos;
  }
  

  public void dessinerbarre(){
      stroke(couleur1);
      fill(160,140,230);
      rect(x,y-3, xpos-x,6);
      fill(255);
      rect(xpos, y-1, (longueur+x)-xpos,2);
      fill(couleur1);
      textFont(lafonte);
      text(titre+" = "+valeur,x,y-7);
  
  }
  
  public void setposition(float value){
  xpos=(int)((value-valmin)/coef+x);
  xbut=xpos;
  }
}



  // fin de la classe Tirette
//**************************************************************************************************  
  static public void main(String args[]) {
    PApplet.main(new String[] { "--present", "--bgcolor=#666666", "--stop-color=#cccccc", "Xelyx_diffusion_Effusivite6" });
  }
}
