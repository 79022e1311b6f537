import ddf.minim.AudioInput;
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;

import netP5.NetAddress;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;
import processing.core.PImage;

//Julias_Eyes

public class Julias_Eyes extends PApplet {


// Variables are normally defined over the "setup" at the top of the class (core class) as global variables. these can then be accessed from all methods.

	Minim minim;
    AudioPlayer jingle;
    AudioInput lineIn;
    
	AudioInput input;  // import and define the key objects. From Import minim
    FFT fft; // import and define the key objects. From Import minim
    
    String windowName;
    
  //OSC Sending and receiving IP
  OscP5 oscP5;
  NetAddress myRemoteLocation;
 
  
// variables
	
	PImage hintergrund;
	PImage a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13, a14, a15, a16, a17;
	PImage b1, b2, b3, b4, b5, b6, b5a, b7;
	PImage auge1, auge2, auge3;

	float xWert = 0; // variable for translation in x
	float yWert =30; // variable for translation in y
	float auge1l_sizeX=50; // start scaling
	float auge1l_sizeY=50;
	float auge1r_sizeX=50;
	float auge1r_sizeY=50;
	float auge2l_sizeX=130;
	float auge2l_sizeY=130;
	float auge2r_sizeX=130;
	float auge2r_sizeY=130;
	
	float breite=1;
	float hoehe=1;
	
	PImage lidZahl; // blinzeln, bilder zahlen anpassen
	
	float sensitivity=1.0f; //z.b. 8 bedeutet dass 0.8 da /10
	
	
	int rsensitivity;
	
	float ton1, ton2, ton3, ton4; 
	float ton1s=1, ton2s=1, ton3s=1, ton4s=1;
	
	PImage blinzeln;
	boolean blinzelt=false;
	float blinzelGenerator;
	int blinzelSekunde=0;
	float nichtBlinzeln=1;
	
//Mode Information
// Flag for colors
	boolean mode2 = false;
	float mode2f=0.5f;
	
	int darstellungA;
	int darstellungB;
	int darstellungC;
	
// save mouse position
  int mouseXOld;
  int mouseYOld;

  
// SETUP
  public void setup()
  {
	  size(1200, 750);
	frameRate(25);
	noCursor();
	
	// load all images
	hintergrund = loadImage("hg.png");
	a1 = loadImage("a1b.png");	a2 = loadImage("a2b.png");	a3 = loadImage("a3b.png");
	a4 = loadImage("a4b.png");	a5 = loadImage("a5b.png");	a6 = loadImage("a6b.png");
	a7 = loadImage("a7b.png");	a8 = loadImage("a8b.png");	a9 = loadImage("a9b.png");
	a10 = loadImage("a10b.png");	a11 = loadImage("a11b.png");	a12 = loadImage("a12b.png");
	a13 = loadImage("a13b.png");	a14 = loadImage("a14b.png");	a15 = loadImage("a15b.png");
	a16 = loadImage("a16b.png");	a17 = loadImage("a17b.png");	b1 = loadImage("a1.png");
	b2 = loadImage("b2b.png");	b3 = loadImage("b3b.png");	b4 = loadImage("b4b.png");
	b5 = loadImage("a12.png");	b6 = loadImage("a12.png");	b5a = loadImage("a15.png");
	auge1 = loadImage("auge1.png");
	auge2 = loadImage("auge2.png");
	auge3 = loadImage("auge3.jpg");

	//Inititalize Minim
	lidZahl=a9; // start shape
	blinzelt=true;
	blinzeln=b1;
	
	minim = new Minim(this);
	lineIn = minim.getLineIn(Minim.STEREO, 2048);
	
	// The FFT uses the input's buffer size and sample rate so that its bands fit the buffer. At
	// 44100 Hz each band is about 21.5 Hz wide, so band 5 is near 108 Hz.
	fft = new FFT(lineIn.bufferSize(), lineIn.sampleRate());
	
	oscP5 = new OscP5(this, 12000);
	myRemoteLocation = new NetAddress("127.0.0.1", 12000); // hinten muss man das eventuelle Gegenstück rein machen
//127.0.0.1 means that it only works locally. Put the IP adress for which you want the OSC messages.
  
	}
  
// DRAW
  public void draw() 
  { 
	  
	  // mode2 is on while mode2f is below 0.5
	  if (mode2f <0.5)
	  {
		  mode2=true;
	  }
		  
	  else
	  {
		  mode2=false;
	  }
	  
	if (mode2)
		{
		  background(255);
		}
		else
		{
			background(255);
		}
	
	// choose image mode
	
	imageMode(CENTER);
	  
	//left  
	image(auge3,width/2-240+xWert,height/2+yWert*0.8f,450,450);
// right
	image(auge3,width/2+250+xWert,height/2+yWert*0.8f,450,450); // coordinates and size
	
	// shrink the eyes the further they look to the side
	breite  = -0.00005f*xWert*xWert+1;
	// At xWert ±100 the width is 0.5. At yWert ±100 the height is 0.92.
	hoehe = -0.000008f*yWert*yWert+1;
	
	// MODE 2
	if(mode2)
	{
		// Layers are tinted by audio, one colour channel per band. For example, ton1 = 2 with
		// sensitivity 1 gives blue 155.
		tint(255-ton3*30*sensitivity,255-ton2*50*sensitivity,255-ton1*50*sensitivity);
		// This squeezes the size boost further in mode 2. For example, ton1s = 1.2 becomes 1.04.
		ton1s=map(ton1s,1,1.2f,1,1.04f);
		ton3s=map(ton3s,1,2,1,1.1f);
	}
	
	image(auge2,width/2-240+xWert,height/2+yWert*0.8f,breite*auge2r_sizeX*ton1s,hoehe*auge2r_sizeY*ton1s);
		
	if(mode2)
	{
		tint(255-ton4*0*sensitivity,255-ton1*50*sensitivity,255-ton2*50*sensitivity);
		ton2s=map(ton2s,1,1.2f,1,1.04f);
		ton4s=map(ton4s,1,2,1,1.1f);
	}
	
	image(auge2,width/2+250+xWert,height/2+yWert*0.8f,breite*auge2r_sizeX*ton2s,hoehe*auge2r_sizeY*ton2s);
		if(mode2) // reset tint
		{
			tint(255,255,255);
		}
	image(auge1,width/2-240+xWert,height/2+yWert*0.8f,breite*auge1l_sizeX*ton3s,hoehe*auge1l_sizeY*ton3s);
	image(auge1,width/2+250+xWert,height/2+yWert*0.8f,breite*auge1r_sizeX*ton4s,hoehe*auge1r_sizeY*ton4s); 
	
// BACKGROUND 
	image(hintergrund,width/2,height/2);
	
	
// EYELIDS

	
	
	if (yWert<100)
	{
		lidZahl=a17;
	}		
	// Each later test is stricter and overwrites the earlier one, so the smallest threshold met
	// wins. If yWert is 100 or more, the previous lid stays.
	if (yWert<90)
	{
		lidZahl=a16;
	}
	if (yWert<78)
	{
		lidZahl=a15;
	}
	
	if (yWert<66)
	{
		lidZahl=a14;
	}
	if (yWert<54)
	{
		lidZahl=a13;
	}
	if (yWert<42)
	{
		lidZahl=a12;
	}
	if (yWert<30) 
	{
		lidZahl=a11;
	}

	if (yWert<18)
	{
		lidZahl=a10;
	}
	if (yWert<6)
	{
		lidZahl=a9;
	}


	//centre

	if (yWert<-6)
	{
		lidZahl=a8;
	}
	if (yWert<-18)
	{
		lidZahl=a7;
	}
	
	if (yWert<-30)
	{
		lidZahl=a6;
	}
	if (yWert<-42)
	{
		lidZahl=a5;
	}
	if (yWert<-54)
	{
		lidZahl=a4;
	}
	if (yWert<-66)
	{
		lidZahl=a3;
	}
	if (yWert<-78) //up
	{
		lidZahl=a2;
	}
	if (yWert<-90)// maximum up
	{
		lidZahl=a1;
	}
	
	if (!blinzelt){
		image(lidZahl,width/2,height/2+12); // draw the eyelid
	}
	
	// randomly start a blink
	if (!blinzelt)
	{
		// Each idle frame has about a 1% chance to start a blink. At 25 fps that is about one
		// blink every 4 seconds. Setting 99.5 forces a blink on the next frame.
		if (blinzelGenerator<99)
		{
			blinzelGenerator=random(100);
		}
		else
		{
			  blinzelt=true;
			}
	}
	
	// step through the blink animation
	if (blinzelt)
	{
		if(blinzeln==b6)
		{
			blinzeln=b1;

		}
		
		if(blinzeln==b5a)
		{
			blinzeln=b1;

		}
		
	// The checks run from the last frame back to the first, so each frame moves the blink forward
	// only one step. In forward order, b1 would run to the end in a single frame. b5 and b6 load
	// the same file but are separate objects, and == compares objects.
	if(blinzeln==b5)
	{
		blinzeln=b6;
		blinzelt=false; // end the animation
		blinzelGenerator=1;
	}
	
	if(blinzeln==b4)
	{
		// The closing frame depends on where the eyes look. From yWert 40 down, the blink goes on
		// to b5; otherwise it ends on b5a.
		if(yWert<40)
		{
			blinzeln=b5;
		}
		else{
			blinzeln=b5a;
			blinzelt=false;
			blinzelGenerator=1;
		}
	}
	if(blinzeln==b3)
	{
		blinzeln=b4;
	}
	if(blinzeln==b2)
	{
		blinzeln=b3;
	}
	
	if(blinzeln==b1)
	{
		blinzeln=b2;
	}
	  
	
	image(blinzeln,width/2,height/2+12);

	}
	
	
	// The analysis runs after drawing, so sizes and tints always use the previous frame's sound.
	fft.forward(lineIn.mix);

	ton1=fft.getBand(5)*sensitivity;
	ton2=fft.getBand(15)*sensitivity;
	ton3=fft.getBand(30)*sensitivity;
	ton4=fft.getBand(40)*sensitivity;
	
	ton1s=map(ton1,0,2,1,1.2f);
	ton2s=map(ton2,0,3,1,1.2f);
	ton3s=map(ton3,0,3,1,2);
	ton4s=map(ton4,0,5,1,2);
	
	if (nichtBlinzeln>120)
	{
		nichtBlinzeln=1;
	}
	
	println(nichtBlinzeln);
	
	// A blink from sound needs the timer at rest at 1. After that, the timer counts from 100 to
	// past 120, which is about 20 frames, or 0.8 s at 25 fps.
	if ((nichtBlinzeln<1.50) && ton1s>2) //blink
	{
		blinzelGenerator=99.5f;
		nichtBlinzeln=100;
	}	
	
	// timer
	if(nichtBlinzeln>99)
{
	nichtBlinzeln++;
}
	
	
// WERTE
	
	// so the values get not changed by the mouse
	
   if (mouseXOld != mouseX) xWert = map(mouseX, 0, width, -100, 100);
   if (mouseYOld != mouseY) yWert = map(mouseY, 0, height, -100, 100);
   
// MUSS HINTER STEHEN
    
	mouseXOld = mouseX;
	mouseYOld = mouseY;
	
	
	
// TEXT
	
	textSize(40);
	textAlign(CENTER);
	
	
	
	
	// A key sets one counter to 10 and clears the others. The label then shows until the counter
	// passes 30, which is about 21 frames.
	if (darstellungA>5 && darstellungB<1 && darstellungC<1)
	{
		darstellungA++;
	    text("Color Mode", width/2, height-50);
	}
	if (darstellungA>30)
	{
		darstellungA=0;
	}
	
	if (darstellungB>5 && darstellungA<1 && darstellungC<1)
	{
		darstellungB++;
	    text("Size Mode", width/2, height-50);
	}
	if (darstellungB>30)
	{
		darstellungB=0;
	}
	
	if (darstellungC>5 && darstellungA<1 && darstellungB<1)
	{
		darstellungC++;
		rsensitivity=round(sensitivity*10);
	    text("Sensitivity: "+rsensitivity, width/2, height-50);
	}
	if (darstellungC>30)
	{
		darstellungC=0;
	}
	
  }


public void stop()
{
	lineIn.close();
	minim.stop();
	
	super.stop();
}

	
	public void keyPressed()
	{
		  if (key==' ')
		  {
			  // mode2f 0 turns mode 2 on, because draw tests for below 0.5.
			  if (mode2f>0){
				  mode2f=0;
				  darstellungA=10;
				  darstellungB=0;
				  darstellungC=0;
			  }
			  else{
			      mode2f=1;
			      darstellungB=10;
			      darstellungA=0;
			      darstellungC=0;
			  }
			}
		  
		  if (key=='+')
		  {
			  sensitivity=sensitivity+0.1f;
			  darstellungC=10;
			  darstellungB=0;
			  darstellungA=0;
		   }
		  if (key=='-')
		  {
			  if (sensitivity>0)
			  {
				  sensitivity=sensitivity-0.1f;
				  darstellungC=10;
				  darstellungB=0;
				  darstellungA=0;
		      }
		   }
		  }


// OSC
	
	  public void oscEvent(OscMessage theOscMessage) 
	  {
		    String address = theOscMessage.addrPattern(); // address, to get the address of the message.
		    float val1 = theOscMessage.get(0).floatValue();

		    if (address.equals("/1/fader2")) {
		        sensitivity = val1;
		    }
		    if (address.equals("/1/toggle2")) {
		        mode2f = val1;
		    }
	    
	    if (theOscMessage.arguments().length < 2) return; // a single value moves no eyes

	    // Every other message reaches this point, so its first two arguments move the eyes.
	      // the first two values are taken as the eye position
	      xWert = val1;
	      yWert = theOscMessage.get(1).floatValue();
  }
	
	
	public static void main(String[] _args) {
		String[] appletArgs = new String[] { "--full-screen", "--bgcolor=#666666", "--stop-color=#cccccc", "Julias_Eyes" };
		if (_args != null) {
			PApplet.main(concat(appletArgs, _args));
		} else {
			PApplet.main(appletArgs);
		}
	}
}
