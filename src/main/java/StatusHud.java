import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StatusHud { // 状态HUD类
   private Image backdrop;
   private Image panelImage;
   private Image lifeIcon;
   private Image barFill;
   private Image barFrame;
   private Image barBack;
   private int lifeCount;
   private int barValue = 0;

   public StatusHud() {
      this.lifeCount = 0;
      this.panelImage = GameMIDlet.loadImage("/jiemian.png");
      this.lifeIcon = GameMIDlet.loadImage("/j1.png");
      this.barFrame = GameMIDlet.loadImage("/j3.png");
   }

   public void setScore(int value) {
      this.barValue = value;
   }

   public void setLives(int count) {
      this.lifeCount = count;
   }

   public void setBackground(Image image) {
      if (this.backdrop != null) {
         this.backdrop = null;
      }

      this.backdrop = image;
   }

   public void setBarFill(Image image) {
      if (this.barFill != null) {
         this.barFill = null;
      }

      this.barFill = image;
   }

   public void setBarBack(Image image) {
      if (this.barBack != null) {
         this.barBack = null;
      }

      this.barBack = image;
   }

   /**
    * Set backdrop, barFill and barBack first; drawImage throws on null.
    */
   public void draw(Graphics g) {
      // 绘制背景和面板
      g.drawImage(this.backdrop, 0, 0, 20);
      g.drawImage(this.panelImage, 0, 0, 20);
      // 绘制成长条底图
      g.drawImage(this.barBack, 10, 10, 20);
      
      // 根据数值设置剪切区域
      if(this.barValue < 22) {
          // clipRect only narrows the clip, so the bar fill shows in thirds: 18, 36 or 54 pixels
          // wide.
          g.clipRect(10, 10, 18, 14);
      } else if(this.barValue >= 22 && this.barValue < 44) {
          g.clipRect(10, 10, 36, 14);
      } else {
          g.clipRect(10, 10, 54, 14);
      }
      
      g.drawImage(this.barFill, 10, 10, 20);
      // Restore the full 176x220 clip, or later drawing stays cut to the bar area.
      g.setClip(0, 0, 176, 220);
      g.drawImage(this.barFrame, 5, 25, 20);
      g.setColor(0xffff00);
      g.fillRect(6, 26, this.barValue, 5);
      g.clipRect(150, 12, 11, 12);
      // The 11-pixel clip shows one frame of the life strip, shifted left 11 pixels per life;
      // lifeCount 2 draws at x=128 and shows columns 22–32.
      g.drawImage(this.lifeIcon, 150 - 11 * this.lifeCount, 12, 20);
      g.setClip(0, 0, 176, 220);
   }
}
